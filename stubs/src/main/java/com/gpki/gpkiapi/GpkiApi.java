/* Stand-in for the GPKI crypto library: the library handle the agent creates; it needs no set-up here. */
package com.gpki.gpkiapi;

public class GpkiApi {
}
