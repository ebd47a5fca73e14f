/*
 * Stand-in for the DX8000 terminal SDK's payment callback (see pos.Dx8000Helper): the app passes an
 * object of it and overrides nothing.
 */
package dx8000;

public interface Dx8000Callback {
}
