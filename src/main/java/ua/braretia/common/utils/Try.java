package ua.braretia.common.utils;

public class Try {

    /**
     * Выполняет код и глушит всё, что он бросит.
     */
    public static void ignore(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Exception ignored) {
        }
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
