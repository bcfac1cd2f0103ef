package capability;

public final class Capabilities {
    /**
     * Each argument already holds its own bits, so the four are joined into one int.
     */
    public static int create(int format, int adaptive, int tunneling, int hardwareAcceleration) {
        return format | adaptive | tunneling | hardwareAcceleration;
    }
}
