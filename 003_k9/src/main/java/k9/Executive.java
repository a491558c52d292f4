package k9;

import java.util.ArrayList;
import java.util.List;

/**
 * The executive running a plan: its execution context, and the signals reported to it.
 */
class Executive {
    private final ExecutionContext context;
    private final List signals = new ArrayList();

    public Executive(Node plan){
	context = new ExecutionContext(plan);
    }
    public ExecutionContext getExecutionContext(){
	return(context);
    }
    public synchronized int contextDepth(Symbol id){
	return(context.contextDepth(id));
    }
    /** Keeps the signal for the executive to act on. */
    public synchronized void reportExecutionSignal(int signal, boolean internal){
	signals.add(Integer.valueOf(signal));
    }
    public synchronized List getSignals(){
	return(new ArrayList(signals));
    }
    /** Wakes the threads that wait on the executive. */
    public synchronized void notifyCondVarSignal(){
	notifyAll();
    }
}
