/*
 * Empty class with no members; it defines no keys or behaviour.
 */
package lansavan.cd.sdk.firestore;

public class FirestoreTargetKeyDefine {
}
