/*
 * A serializable base that pairs an Identifier type with a name, both set once by the constructor
 * and read through getters.
 */
package unnamed;

import java.io.Serializable;

public abstract class NamedTypeRef implements Serializable {

    public final Identifier type;
    public final String name;

    public NamedTypeRef( Identifier identifier, String name ) {

        this.type = identifier;
        this.name = name;
    }

    public Identifier getType(){

        return this.type;
    }

    public String getName(){

        return this.name;
    }
}
