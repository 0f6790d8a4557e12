// Stands in for a device vendor's framework clipboard item (absent on other devices); the sandbox only passes it through its native calls.
package android.sec.clipboard.data;

public class ClipboardData {
}
