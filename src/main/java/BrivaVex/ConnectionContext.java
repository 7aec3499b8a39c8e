package BrivaVex;

/** The parse context under the name a statement uses for it (see DatabaseContext). */
public interface ConnectionContext extends DatabaseContext {
}
