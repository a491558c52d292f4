package k9;

/**
 * A channel holding one value. A new value replaces the held one when the channel is empty or,
 * with useOverride, when the override function says so; without it, always.
 */
class CommunicationChannelSingleVariable {
    interface OverrideFnType {
	boolean override(Object newObject, Object oldObject);
    }

    private final OverrideFnType overrideFn;
    private final boolean useOverride;
    private Object value;

    public CommunicationChannelSingleVariable(OverrideFnType xoverrideFn, boolean xuseOverride, String xname){
	overrideFn=xoverrideFn;
	useOverride=xuseOverride;
    }

    /** Returns the value the channel holds afterwards. */
    public synchronized Object AddToCommunicationChannel(Object o){
	if(value==null || !useOverride || overrideFn.override(o,value)){
	    value=o;
	}
	return(value);
    }
    public synchronized Object PeekCommunicationChannelReader(){
	return(value);
    }
    public synchronized void ClearCommunicationChannelWriter(){
	value=null;
    }
    public synchronized void ClearCommunicationChannelReader(){
	value=null;
    }
}
