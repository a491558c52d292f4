/* Stand-in for JPF's Transition: the steps one thread made from one choice point to the next. */
package gov.nasa.jpf.jvm;

import java.util.List;

public class Transition {

    private final ChoiceGenerator<?> cg;
    private final int threadIndex;
    private final List<Step> steps;

    Transition(ChoiceGenerator<?> cg, int threadIndex, List<Step> steps) {
        this.cg = cg;
        this.threadIndex = threadIndex;
        this.steps = steps;
    }

    public ChoiceGenerator<?> getChoiceGenerator() {
        return cg;
    }

    public int getThreadIndex() {
        return threadIndex;
    }

    public int getStepCount() {
        return steps.size();
    }

    public Step getStep(int i) {
        return steps.get(i);
    }
}
