/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package rensavio.Store.Manager;

public class StoresManager {

}
