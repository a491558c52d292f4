package k9;

/**
 * Makes the executive's value objects.
 */
class Factory {
    static TimePoint newTimePoint(long seconds, int milliseconds){
	return(new TimePoint(seconds,milliseconds));
    }
}
