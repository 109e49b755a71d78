/*
 * Database module enabled ahead of other modules. On enable it builds a Spring context from
 * DatabaseContext.xml and takes the data source, session factory, task executor and DAO factory
 * from it. It also registers itself with AsyncDB, whose static helpers then run work on that
 * executor. Disable closes the context, and a reload runs disable then enable, so each reload
 * starts a fresh context.
 */
package ua.braretia.common.modules.database;

import com.zaxxer.hikari.HikariDataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

import ua.braretia.common.hibernate.daos.DaoFactory;
import ua.braretia.common.module.CommonModule;
import ua.braretia.common.module.CommonPlugin;
import ua.braretia.common.module.InitBeforeAll;
import ua.braretia.common.utils.Config;
import ua.braretia.common.utils.SpringUtils;

@Component
@InitBeforeAll
public class ModuleDatabase extends CommonModule {

    private ClassPathXmlApplicationContext databaseContext;

    private ThreadPoolTaskExecutor taskExecutor;
    private SessionFactory sessionFactory;
    private DaoFactory daoFactory;


    public ModuleDatabase(CommonPlugin plugin) {
        // Passing true makes the parent create the module config, which onEnable reads the
        // connection settings from.
        super(plugin, true);
    }

    @Override
    protected void onEnable() {
        // AsyncDB keeps this instance in a static field, and its helpers read the session factory,
        // executor and DAO factory assigned below.
        AsyncDB.setModuleDatabase(this);
        Config config = getConfig();
        databaseContext = SpringUtils.createContext("DatabaseContext.xml", getPlugin().getClass().getClassLoader());

        // The four values are read from the config with getOrSet and passed as explicit arguments
        // when the context creates the data source bean.
        databaseContext.getBean(HikariDataSource.class,
                config.getOrSet("url", "jdbc:mysql://db.example:3306/server_db"),
                config.getOrSet("user", "db_user"),
                config.getOrSet("pass", ""),
                config.getOrSet("driver", "com.mysql.jdbc.Driver")
        );

        sessionFactory = databaseContext.getBean(SessionFactory.class);
        taskExecutor = databaseContext.getBean(ThreadPoolTaskExecutor.class);
        daoFactory = databaseContext.getBean(DaoFactory.class);

        // Fetched only so the transaction manager bean is created; the returned bean is not kept.
        databaseContext.getBean("transactionManager");
    }

    @Override
    protected void onDisable() {
        super.onDisable();
        // Closing the context releases the beans it created, and the next enable builds a new one.
        databaseContext.close();
    }

    /**
     * Источник данных для DatabaseContext.xml из параметров конфига.
     */
    public static HikariDataSource createDataSource(String url, String user, String pass, String driver) {
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(url);
        dataSource.setUsername(user);
        dataSource.setPassword(pass);
        dataSource.setDriverClassName(driver);
        return dataSource;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public ThreadPoolTaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public DaoFactory getDaoFactory() {
        return daoFactory;
    }
}
