/*
 * Reports the JVM heap's total and free size in megabytes from Runtime.
 */
package copy.text.clipboard.staticads.general;

public class MemoryInfo
{

    public static float getTotalMemoryMb()
    {
        // Casting to float first keeps the fraction. For example, 268435456 bytes gives 256.0.
        return (float) Runtime.getRuntime().totalMemory() / 1024 / 1024;
    }

    public static float getFreeMemoryMb()
    {
        return (float) Runtime.getRuntime().freeMemory() / 1024 / 1024;
    }


}
