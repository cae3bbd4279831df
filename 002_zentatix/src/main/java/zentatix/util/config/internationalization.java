/*
 * Declares an empty interface with no constants or methods.
 */
package zentatix.util.config;

public interface internationalization {

}
