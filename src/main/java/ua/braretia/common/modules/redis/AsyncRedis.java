/*
 * Runs caller-supplied Redis work on the module's thread pool. Each task borrows a Jedis
 * connection from the pool and returns it when done. setModuleRedis must be called first, which
 * the ModuleRedis constructor does; until then resource fails with a NullPointerException.
 * Failures in the borrow or the consumer are printed and swallowed, so the returned Future
 * completes normally.
 */
package ua.braretia.common.modules.redis;

import java.util.concurrent.Future;
import java.util.function.Consumer;

import redis.clients.jedis.Jedis;

public class AsyncRedis {

    private static ModuleRedis moduleRedis;

    private static final int timeoutRedis = 500;
    private static final String nameRedis = "Redis задержка";

    static void setModuleRedis(ModuleRedis moduleRedis) {
        AsyncRedis.moduleRedis = moduleRedis;
    }

    public static Future<?> resource(Consumer<Jedis> consumer) {
        return moduleRedis.getService().submit(() -> {
            printTime(timeoutRedis, nameRedis, consumer, () -> {
                try (Jedis jedis = moduleRedis.getJedisPool().getResource()) {
                    consumer.accept(jedis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Times the runnable by wall clock. The finally block means a slow run is logged even when the
     * runnable throws. The print object's toString, here the consumer, is put into the warning
     * text.
     */
    private static void printTime(int time, String name, Object print, Runnable runnable) {
        long start = System.currentTimeMillis();
        try {
            runnable.run();
        } finally {
            long after = System.currentTimeMillis() - start;
            if (after > time) {
                moduleRedis.getLogger().warning(name + ", объект " + print + " выполнялся " + after + "ms.");
            }
        }
    }
}
