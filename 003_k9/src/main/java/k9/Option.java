package k9;

/**
 * An option of a plan: one way of carrying out a node.
 */
class Option {
    private final Symbol id;
    public Option(Symbol xid){
	id=xid;
    }
    public String toString(){
	return(getClass().getSimpleName() + "(" + id + ")");
    }
}
