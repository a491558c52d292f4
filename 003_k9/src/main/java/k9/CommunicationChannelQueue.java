package k9;

import java.util.LinkedList;

/**
 * A first-in first-out channel between threads; the callers synchronize.
 */
class CommunicationChannelQueue {
    private LinkedList queue = new LinkedList();

    public boolean EmptyCommunicationChannel(){
	return(queue.isEmpty());
    }
    public void AddToCommunicationChannel(Object o){
	queue.addLast(o);
    }
    /** Takes the oldest value, null when the channel is empty. */
    public Object ReadCommunicationChannel(){
	if(queue.isEmpty()){
	    return(null);
	}
	return(queue.removeFirst());
    }
}
