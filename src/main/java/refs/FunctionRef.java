package refs;

/** A reference to a method of receiver, described by its owner, name and signature. */
public abstract class FunctionRef {
    public final int arity;
    public final Object receiver;
    public final Class ownerClass;
    public final String name;
    public final String signature;
    public final int flags;

    protected FunctionRef(int arity, Object receiver, Class ownerClass, String name, String signature, int flags) {
        this.arity = arity;
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
