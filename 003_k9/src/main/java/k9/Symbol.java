package k9;

/**
 * A name, such as a node's id. Symbols with the same name are equal.
 */
class Symbol {
    private final String name;
    public Symbol(String xname){
	name=xname;
    }
    public boolean equal(Symbol s){
	return(s!=null && name.equals(s.name));
    }
    public boolean equals(Object o){
	return(o instanceof Symbol && equal((Symbol) o));
    }
    public int hashCode(){
	return(name.hashCode());
    }
    public String toString(){
	return(name);
    }
}
