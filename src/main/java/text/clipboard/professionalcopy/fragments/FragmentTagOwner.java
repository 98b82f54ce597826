/*
 * Lets a fragment report its tag name through fragmentName().
 */
package text.clipboard.professionalcopy.fragments;

public interface FragmentTagOwner {
    String fragmentName();
}
