/*
 * Receives a multi-choice result; ChoiceCallback implements it and returns true.
 */
package app;

public interface SelectionCallback {
    boolean apply(boolean[] selection);
}
