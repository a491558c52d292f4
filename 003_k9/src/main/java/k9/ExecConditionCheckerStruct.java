package k9;

/**
 * A condition checked for a node, with the node's id.
 */
class ExecConditionCheckerStruct {
    private final Symbol id;
    private final String condition;
    public ExecConditionCheckerStruct(Symbol xid, String xcondition){
	id=xid;
	condition=xcondition;
    }
    public Symbol getID(){
	return(id);
    }
    public String toString(){
	return(id + ": " + condition);
    }
}
