// Stands in for the sandbox SDK's native library (libas) behind com.garrorel.sandboxImpl.jni.H, as a Robolectric
// shadow: the library isn't here, so loading it does nothing and each of its entry points (hooks of system services,
// the encrypted file store, the sandbox's start) answers nothing (0, false or null). The SDK's Java parts run on it.
package stubnative;

import org.robolectric.annotation.Implements;

@Implements(className = "com.garrorel.sandboxImpl.jni.H")
public class ShadowH {
}
