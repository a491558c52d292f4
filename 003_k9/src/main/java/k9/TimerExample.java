package k9;

/**
 * A block with a task pushed above it; a failing wakeup for the task one second ahead and a
 * wakeup for an id that is not in the context. Prints the signals the executive received.
 */
public class TimerExample {
    public static void main(String[] args) throws InterruptedException {
	Task task = new Task(new Symbol("task"), InheritableBoolean.INHERIT);
	Executive exec = new Executive(new Block(new Symbol("block"), InheritableBoolean.FALSE));
	exec.getExecutionContext().add_node(task, new ListOfVariableBindings());

	ExecTimer timer = new ExecTimer();
	timer.start();
	new ExecTimerWaiter(exec, timer);

	TimePoint now = timer.getCurrentTime();
	TimePoint second = Factory.newTimePoint(now.numericvalSecs() + 1, now.numericvalmSecs());
	timer.addTime(second, task.get_id(), true, exec);
	timer.addTime(second, new Symbol("elsewhere"), true, exec);

	synchronized(exec){
	    while(exec.getSignals().isEmpty()){
		exec.wait();
	    }
	}
	Thread.sleep(500);
	for(Object signal : exec.getSignals()){
	    System.out.println("executive received signal " + signal
			       + (signal.equals(ExecutionSignal.ExecSignal_Timeout) ? " (timeout)" : ""));
	}
	System.exit(0);
    }
}
