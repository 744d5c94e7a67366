/*
 * Declares a class with no fields or methods.
 */
package ai.krr.productions;

public class WorkingMemory {
}
