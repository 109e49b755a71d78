/*
 * Queries and bulk deletes over PunishmentEntity rows, built on the generic save, update and
 * lookup methods of the parent DAO. A punishment counts as active when its type matches, it has no
 * undoBy and its end lies after the current time. The name, IP and combined lookups all share that
 * filter. The daily counters compare start or undo times against midnight of the current day in
 * the JVM's default zone. isPunished and getPunishBy feed one string to both the name and the IP
 * match of the combined lookup.
 */
package ua.braretia.common.hibernate.daos;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.hibernate.entities.PunishmentEntity.PunishmentType;

@Repository
public class PunishmentDao extends AbstractDao<PunishmentEntity> {

    @SuppressWarnings("SpringJavaAutowiredMembersInspection")
    public PunishmentDao(SessionFactory factory) {
        super(factory, PunishmentEntity.class);
    }

    @SuppressWarnings("JpaQueryApiInspection")
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public List<PunishmentEntity> findActualByNameOrIp(String name, String ip, PunishmentType type)  {
        Session session = factory.getCurrentSession();

        Query query = session.createQuery("from PunishmentEntity as p" +
                " where p.punishmentType = :type and p.undoBy = null and p.end > :now_time" +
                " and (p.name = :name or p.ip = :ip)");
        query.setParameter("type", type);
        query.setParameter("name", name);
        query.setParameter("ip", ip);
        // The clock is read on each call, so a punishment whose end has passed drops out of the
        // next query without any cleanup.
        query.setParameter("now_time", LocalDateTime.now());

        return query.list();
    }

    @SuppressWarnings("JpaQueryApiInspection")
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public List<PunishmentEntity> findActualByName(String name, PunishmentType type)  {
        Session session = factory.getCurrentSession();

        Query query = session.createQuery("from PunishmentEntity as p" +
                " where p.punishmentType = :type and p.undoBy = null and p.end > :now_time" +
                " and p.name = :name");
        query.setParameter("type", type);
        query.setParameter("name", name);
        query.setParameter("now_time", LocalDateTime.now());

        return query.list();
    }

    @SuppressWarnings("JpaQueryApiInspection")
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public List<PunishmentEntity> findActualByIP(String ip, PunishmentType type)  {
        Session session = factory.getCurrentSession();

        Query query = session.createQuery("from PunishmentEntity as p" +
                " where p.punishmentType = :type and p.undoBy = null and p.end > :now_time" +
                " and p.ip = :ip");
        query.setParameter("type", type);
        query.setParameter("ip", ip);
        query.setParameter("now_time", LocalDateTime.now());

        return query.list();
    }

    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    @SuppressWarnings("JpaQueryApiInspection")
    public int countPunishmentsTodayByNameAndType(String punishBy, PunishmentType type) {
        Session session = factory.getCurrentSession();

        Query query = session.createQuery("select count(*) from PunishmentEntity as p" +
                " where p.punishmentType = :type and p.punishBy = :punishBy and p.start >= :today");
        query.setParameter("type", type);
        query.setParameter("punishBy", punishBy);
        // For a call at 15:40 this binds 00:00 of the same day, so anything started at or after
        // midnight counts.
        query.setParameter("today", LocalDate.now().atStartOfDay());

        // count(*) comes back as a Number and is narrowed to int.
        return ((Number) query.uniqueResult()).intValue();
    }

    /**
     * Возвращает количество снятий наказаний за сегодня для определенного человека.
     *
     * @param undoBy имя снявшего
     * @param type тип наказания
     * @return количество
     */
    @SuppressWarnings("JpaQueryApiInspection")
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public int countPardonsTodayByNameAndType(String undoBy, PunishmentType type) {
        Session session = factory.getCurrentSession();

        Query query = session.createQuery("select count(*) from PunishmentEntity as p" +
                " where p.punishmentType = :type and p.undoBy = :undoBy and p.undoTime >= :undoTime");
        query.setParameter("type", type);
        query.setParameter("undoBy", undoBy);
        query.setParameter("undoTime", LocalDate.now().atStartOfDay());

        // Narrowed the same way as the punishment count, and zero when nothing matches.
        return ((Number) query.uniqueResult()).intValue();
    }

    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public boolean isPunished(String name, PunishmentType type) {
        // Passing the name for both parameters means the string matches either the name or the IP
        // column.
        return !findActualByNameOrIp(name, name, type).isEmpty();
    }

    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public String getPunishBy(String name, PunishmentType type)  {
        List<PunishmentEntity> list = findActualByNameOrIp(name, name, type);

        // The query has no ordering, so with several active punishments the issuer comes from
        // whichever row is returned first; null means none is active.
        return list.isEmpty() ? null : list.get(0).getPunishBy();
    }

    /**
     * Удаляет записи этого наказания у имени или ip.
     *
     * @param name имя
     * @param ip IP
     * @param type тип
     */
    @Transactional
    public void deleteRecordsByNameOrIp(String name, String ip, PunishmentType type) {
        Session session = factory.getCurrentSession();

        // A bulk HQL delete that removes matching rows whether they are active, expired or undone.
        // It does not update entities already loaded in the session.
        Query query = session.createQuery("delete PunishmentEntity as p where p.punishmentType = :type and (p.name = :name or p.ip = :ip)");
        query.setParameter("type", type);
        query.setParameter("name", name);
        query.setParameter("ip", ip);

        query.executeUpdate();
    }
}
