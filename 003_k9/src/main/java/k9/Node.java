package k9;

/**
 * A node of a plan. The subtype tells its kind: 1 task, 2 branch, 3 block.
 */
abstract class Node {
    private final Symbol id;
    private final int subtype;
    private final InheritableBoolean defaultContinueOnFailure;

    Node(Symbol xid, int xsubtype, InheritableBoolean xdefaultContinueOnFailure){
	id=xid;
	subtype=xsubtype;
	defaultContinueOnFailure=xdefaultContinueOnFailure;
    }
    public Symbol get_id(){
	return(id);
    }
    public int getSubtype(){
	return(subtype);
    }
    public InheritableBoolean get_default_continue_on_failure(){
	return(defaultContinueOnFailure);
    }
    public String toString(){
	return(getClass().getSimpleName() + "(" + id + ")");
    }
}
