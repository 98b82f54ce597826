package copy.text.clipboard.staticads.general;

public class MemoryInfo
{

    /**
     * Bytes are divided twice by 1024, so 1048576 bytes gives 1.0 MB.
     */
    public static float getTotalMemoryMb()
    {
        return (float) (((float) (((float) Runtime.getRuntime()
                .totalMemory()) / (float) 1024)) / (float) 1024);
    }

    public static float getFreeMemoryMb()
    {
        return (float) (((float) (((float) Runtime.getRuntime().freeMemory
                ()) / (float) 1024)) / (float) 1024);
    }


}
