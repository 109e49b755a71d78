/*
 * Spring component that holds the injected PunishmentDao, giving AsyncDB callbacks one object to
 * reach it through.
 */
package ua.braretia.common.hibernate.daos;

import org.springframework.stereotype.Component;

@Component
public class DaoFactory {

    private PunishmentDao punishmentDao;

    public DaoFactory(PunishmentDao punishmentDao) {
        this.punishmentDao = punishmentDao;
    }

    public PunishmentDao getPunishmentDao() {
        return punishmentDao;
    }
}
