/*
 * Generic Hibernate data access for one entity class, with each method working on the current
 * session of the shared factory. Writes run in transactions that roll back on any exception, and
 * reads join a transaction if one exists. Subclasses pass in the entity class, which tells the
 * lookups what to load.
 */
package ua.braretia.common.hibernate.daos;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class AbstractDao<O> {

    protected SessionFactory factory;

    private Class<O> oClass;

    @SuppressWarnings("SpringJavaAutowiredMembersInspection")
    public AbstractDao(SessionFactory factory, Class<O> oClass) {
        this.factory = factory;
        this.oClass = oClass;
    }

    @Transactional(rollbackFor = Exception.class)
    public Serializable save(O o) {
        return factory.getCurrentSession().save(o);
    }

    @SuppressWarnings("JpaQueryApiInspection")
    @Transactional(rollbackFor = Exception.class)
    public void save(List<O> entities) {
        Session session = factory.getCurrentSession();

        int i = 0;
        for (O entity : entities) {
            session.save(entity);
            // The post-increment tests the old value, so flush and clear run after the first
            // entity and then after every twentieth more. With 45 entities that is after entities
            // 1, 21 and 41, and clearing detaches them so the session cache stays small.
            if (i++ % 20 == 0) {
                session.flush();
                session.clear();
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdate(O o) {
        factory.getCurrentSession().saveOrUpdate(o);
    }

    @Transactional(rollbackFor = Exception.class)
    public void update(O o) {
        factory.getCurrentSession().update(o);
    }

    @SuppressWarnings("JpaQueryApiInspection")
    @Transactional(rollbackFor = Exception.class)
    public void update(List<O> entities) {
        Session session = factory.getCurrentSession();

        int i = 0;
        for (O entity : entities) {
            session.update(entity);
            if (i++ % 20 == 0) {
                session.flush();
                session.clear();
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void delete(O o) {
        factory.getCurrentSession().delete(o);
    }

    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public O findById(int id) {
        // Returns null when no row has this id.
        return factory.getCurrentSession().get(oClass, id);
    }

    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public List<O> findAll() {
        // The HQL entity name is the class's simple name, so the entity must be mapped under that
        // name.
        return factory.getCurrentSession().createQuery("from " + oClass.getSimpleName()).list();
    }
}
