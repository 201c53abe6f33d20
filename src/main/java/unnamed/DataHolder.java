/*
 * Gives access to a held Payload, typed by the bound D.
 */
package unnamed;

public interface DataHolder<D extends Payload>
{
    D getData();
}
