/*
 * Empty class that declares no fields or methods.
 */
package lansavan.cd.sdk.dyicon;

public class Icon15 {
}
