package ua.braretia.common.modules.database;

import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;

import ua.braretia.common.hibernate.daos.DaoFactory;

/**
 * Static facade that runs database work on the ModuleDatabase task executor. It is usable only
 * after ModuleDatabase.onEnable sets the module; before that, calls throw NullPointerException.
 */
public class AsyncDB {

    /**
     * Thresholds are in milliseconds: SQL work over 500 ms and result handling over 10 ms are
     * logged as warnings.
     */
    private static final int timeoutLogSQL = 500;
    private static final String nameLogSQL = "SQL задержка";

    private static final int timeoutTaskResultSQL = 10;
    private static final String nameTaskResultSQL = "Таск обработки результата задержка";

    private static ModuleDatabase moduleDatabase;

    static void setModuleDatabase(ModuleDatabase moduleDatabase) {
        AsyncDB.moduleDatabase = moduleDatabase;
    }

    /**
     * Получить фабрику DAO объектов.
     *
     * @return DAO фабрика
     */
    public static DaoFactory getDaoFactory() {
        return moduleDatabase.getDaoFactory();
    }

    /**
     * Исполнить код в рамках сессии.
     *
     * @param consumer код
     * @return таск
     */
    public static Future<?> session(Consumer<Session> consumer) {
        return moduleDatabase.getTaskExecutor().submit(() -> printTime(timeoutLogSQL, nameLogSQL, consumer, () -> {
            // Opens a fresh session rather than the current transactional one, and
            // try-with-resources closes it. Exceptions are printed and rethrown, so the returned
            // Future completes with them.
            try (Session session = moduleDatabase.getSessionFactory().openSession()) {
                consumer.accept(session);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }));
    }

    /**
     * Исполнить код в рамках сессии, полученный результат передать в поток плагина.
     *
     * @param create код, исполняемый в SQL потоке. Генерирует результат R.
     * @param result код, исполняемый в потоке плагина, использует результат R.
     * @param <R> тип результата.
     * @return таск
     */
    public static <R> Future<?> session(Function<Session, R> create, Consumer<R> result) {
        return moduleDatabase.getTaskExecutor().submit(() -> printTime(timeoutLogSQL, nameLogSQL, create, () -> {
            try (Session session = moduleDatabase.getSessionFactory().openSession()) {
                R apply = create.apply(session);
                // The result is scheduled only if create returned without throwing. The session
                // may already be closed when result runs, so R should not depend on it.
                moduleDatabase.getPlugin().schedule(
                        () -> printTime(timeoutTaskResultSQL, nameTaskResultSQL, result, () -> result.accept(apply)));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }));
    }

    /**
     * Исполнить код с {@link DaoFactory}
     *
     * @param consumer код
     * @return таск
     */
    public static Future<?> dao(ConsumerDaoFactory consumer) {
        return moduleDatabase.getTaskExecutor().submit(() -> printTime(timeoutLogSQL, nameLogSQL, consumer, () -> {
            try {
                consumer.accept(moduleDatabase.getDaoFactory());
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }));
    }

    /**
     * Исполнить код с {@link DaoFactory}, полученный результат передать в поток плагина.
     *
     * @param create код, исполняемый в SQL потоке. Генерирует результат R.
     * @param result код, исполняемый в потоке плагина, использует результат R.
     * @param <R> тип результата.
     * @return таск
     */
    public static <R> Future<?> dao(FunctionDaoFactory<R> create, Consumer<R> result) {
        return moduleDatabase.getTaskExecutor().submit(() -> printTime(timeoutLogSQL, nameLogSQL, create, () -> {
            try {
                R apply = create.apply(moduleDatabase.getDaoFactory());
                moduleDatabase.getPlugin().schedule(
                        () -> printTime(timeoutTaskResultSQL, nameTaskResultSQL, result, () -> result.accept(apply)));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }));
    }

    private static void printTime(int time, String name, Object print, Runnable runnable) {
        long start = System.currentTimeMillis();
        try {
            runnable.run();
        } finally {
            long after = System.currentTimeMillis() - start;
            // Timing happens in finally, so slow calls are logged even when runnable throws. The
            // print argument names the object in the warning.
            if (after > time) {
                moduleDatabase.getLogger().warning(name + ", объект " + print + " выполнялся " + after + "ms.");
            }
        }
    }

    public interface ConsumerDaoFactory {
        void accept(@NotNull DaoFactory daoFactory);
    }

    public interface FunctionDaoFactory<R> {
        R apply(@NotNull DaoFactory daoFactory);
    }
}
