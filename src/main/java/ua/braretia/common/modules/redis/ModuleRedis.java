/*
 * Spring component that owns the Jedis connection pool and the executor that AsyncRedis submits
 * to. The constructor hands this instance to AsyncRedis. onEnable builds both objects from the
 * module config, and onDisable closes the pool and then stops the executor. Both getters return
 * null until onEnable has run.
 */
package ua.braretia.common.modules.redis;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

import ua.braretia.common.module.CommonModule;
import ua.braretia.common.module.CommonPlugin;
import ua.braretia.common.module.InitBeforeAll;
import ua.braretia.common.utils.Config;
import ua.braretia.common.utils.Try;

@Component
@InitBeforeAll
public class ModuleRedis extends CommonModule {

    private JedisPool jedisPool;
    private ExecutorService service;

    public ModuleRedis(CommonPlugin plugin) {
        super(plugin, true);
        // AsyncRedis keeps one static reference, so it always points at the most recently
        // constructed module.
        AsyncRedis.setModuleRedis(this);
    }

    @Override
    protected void onEnable() {
        Config config = getConfig();
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        // When the pool is exhausted, a borrow waits at most 10 s. The 10000 passed to JedisPool
        // is a separate socket timeout in ms. An empty password is passed as null, so no AUTH is
        // sent.
        poolConfig.setMaxWaitMillis(10000);
        jedisPool = new JedisPool(poolConfig, config.getOrSet("ip", "redis.example"),
                config.getOrSetNumber("port", Protocol.DEFAULT_PORT).intValue(), 10000,
                StringUtils.defaultIfEmpty(config.getOrSet("pass", ""), null));
        // Threads are created only on demand, up to 8, and an idle thread ends after 5 minutes. A
        // SynchronousQueue holds no tasks, so a ninth task submitted while 8 are busy is rejected
        // with RejectedExecutionException by the default policy. Threads are named "Redis Thread
        // #0", "Redis Thread #1", and so on.
        service = new ThreadPoolExecutor(0, 8, 5L, TimeUnit.MINUTES, new SynchronousQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("Redis Thread #%1$d").build());
    }

    @Override
    protected void onDisable() {
        Try.ignore(super::onDisable);
        Try.ignore(jedisPool::close);
        Try.ignore(() -> {
            // shutdown lets running tasks finish, and awaitTermination waits at most 10 s. After
            // that wait, tasks still running are not interrupted.
            service.shutdown();
            service.awaitTermination(10, TimeUnit.SECONDS);
        });
    }

    public ExecutorService getService() {
        return service;
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }
}
