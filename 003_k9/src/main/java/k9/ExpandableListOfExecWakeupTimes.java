package k9;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of wakeup times. sortedInsert keeps it earliest first; pushEnd appends.
 */
class ExpandableListOfExecWakeupTimes {
    private ArrayList wakeups;
    public ExpandableListOfExecWakeupTimes() {
        wakeups = new ArrayList();
    }

    public Iterator getIterator(){
        return(wakeups.iterator());
    }
    public boolean empty(){
        return(wakeups.isEmpty());
    }
    public ExecWakeupTime head(){
	if(wakeups.isEmpty()){
	    return(null);
	}
        return((ExecWakeupTime) wakeups.get(0));
    }
    public ExecWakeupTime pop(){
	if(wakeups.isEmpty()){
	    return(null);
	}
        return((ExecWakeupTime) wakeups.remove(0));
    }
    /** Inserts after every wakeup that is not later, so equal times keep their order. */
    public void sortedInsert(ExecWakeupTime o) {
	int i=0;
	while(i<wakeups.size() && ((ExecWakeupTime) wakeups.get(i)).compareTo(o)<=0){
	    i++;
	}
        wakeups.add(i,o);
    }
    public void pushEnd(ExecWakeupTime o) {
        wakeups.add(o);
    }
    /** Removes every wakeup of the id. */
    public void deleteWakeup(Symbol id) {
	for(Iterator i=wakeups.iterator(); i.hasNext();){
	    if(((ExecWakeupTime) i.next()).equal(id)) {
		i.remove();
	    }
	}
    }
    public void deleteListElements(){
        wakeups.clear();
    }
}
