package k9;

/**
 * A node's own setting: true, false, or none, when the inherited value applies.
 */
class InheritableBoolean {
    static final InheritableBoolean TRUE = new InheritableBoolean();
    static final InheritableBoolean FALSE = new InheritableBoolean();
    static final InheritableBoolean INHERIT = new InheritableBoolean();

    public boolean boolval(boolean inherited){
	if(this==INHERIT){
	    return(inherited);
	}
	return(this==TRUE);
    }
}
