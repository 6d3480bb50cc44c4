package results;

/** The one result of a function that gives nothing. */
public enum UnitValue {
    INSTANCE
}
