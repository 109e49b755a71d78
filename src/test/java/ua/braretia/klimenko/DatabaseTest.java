package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.dao;
import static ua.braretia.klimenko.TestServer.name;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import ua.braretia.common.hibernate.daos.PunishmentDao;
import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.hibernate.entities.PunishmentEntity.PunishmentType;
import ua.braretia.common.modules.database.AsyncDB;
import ua.braretia.common.modules.redis.AsyncRedis;

/** AsyncDB, the DAOs and AsyncRedis. */
class DatabaseTest {

    private static final String JUDGE = name("Judge");

    private static PunishmentEntity entity(String name, String ip, PunishmentType type, int minutesLeft) {
        return new PunishmentEntity(name, ip, JUDGE, null, type, "test", LocalDateTime.now(), LocalDateTime.now().plusMinutes(minutesLeft));
    }

    @Test
    void asyncWorkRunsOffTheMainThreadAndResultsComeBackOnIt() throws Exception {
        CompletableFuture<String> dao = new CompletableFuture<>();
        AsyncDB.dao(factory -> Bukkit.isPrimaryThread() + " " + factory.getPunishmentDao().findById(-1),
                result -> dao.complete(result + " " + Bukkit.isPrimaryThread()));
        assertEquals("false null true", dao.get(10, TimeUnit.SECONDS));

        CompletableFuture<Long> session = new CompletableFuture<>();
        AsyncDB.session(s -> (Long) s.createQuery("select count(*) from PunishmentEntity").uniqueResult(),
                count -> session.complete(Bukkit.isPrimaryThread() ? count : -1));
        assertTrue(session.get(10, TimeUnit.SECONDS) >= 0);

        CompletableFuture<String> redis = new CompletableFuture<>();
        AsyncRedis.resource(jedis -> {
            jedis.set("klimenko:test", Thread.currentThread().getName());
            redis.complete(jedis.get("klimenko:test"));
        });
        assertTrue(redis.get(10, TimeUnit.SECONDS).startsWith("Redis Thread #"));
    }

    @Test
    void abstractDaoSavesUpdatesFindsAndDeletes() {
        PunishmentDao dao = dao();
        String name = name("Dao");
        dao.save(List.of(entity(name, null, PunishmentType.kick, 0), entity(name, null, PunishmentType.kick, 0)));
        PunishmentEntity one = entity(name, null, PunishmentType.kick, 0);
        int id = (Integer) dao.save(one);
        List<PunishmentEntity> saved = dao.findAll().stream().filter(p -> name.equals(p.getName())).collect(Collectors.toList());
        assertEquals(3, saved.size());

        one.setReason("changed");
        dao.saveOrUpdate(one);
        assertEquals("changed", dao.findById(id).getReason());
        saved.forEach(p -> p.setUndoBy("Batch"));
        dao.update(saved);
        assertTrue(dao.findAll().stream().filter(p -> name.equals(p.getName())).allMatch(p -> "Batch".equals(p.getUndoBy())));
        one.setReason("single");
        dao.update(one);
        assertEquals("single", dao.findById(id).getReason());
        dao.delete(one);
        assertNull(dao.findById(id));
    }

    @Test
    void punishmentQueriesSeeOnlyActualPunishments() {
        PunishmentDao dao = dao();
        String name = name("Query");
        String ip = "10.55.0." + (int) (Math.random() * 250);
        LocalDateTime yesterday = LocalDateTime.now().minusDays(1);
        PunishmentEntity undone = entity(name, null, PunishmentType.mute, 60);
        undone.setUndoBy(JUDGE);
        undone.setUndoTime(LocalDateTime.now());
        PunishmentEntity startedYesterday = entity(name, null, PunishmentType.mute, -1);
        startedYesterday.setStart(yesterday);
        PunishmentEntity undoneYesterday = entity(name, null, PunishmentType.mute, -1);
        undoneYesterday.setStart(yesterday);
        undoneYesterday.setUndoBy(JUDGE);
        undoneYesterday.setUndoTime(yesterday);
        dao.save(List.of(entity(name, null, PunishmentType.ban, 60), entity(null, ip, PunishmentType.ban, 60),
                entity(name, null, PunishmentType.mute, -1), undone, startedYesterday, undoneYesterday));

        assertEquals(1, dao.findActualByName(name, PunishmentType.ban).size());
        assertEquals(1, dao.findActualByIP(ip, PunishmentType.ban).size());
        assertEquals(2, dao.findActualByNameOrIp(name, ip, PunishmentType.ban).size());
        assertTrue(dao.findActualByName(name, PunishmentType.mute).isEmpty());
        assertTrue(dao.isPunished(name, PunishmentType.ban));
        assertFalse(dao.isPunished(name, PunishmentType.mute));
        assertEquals(JUDGE, dao.getPunishBy(name, PunishmentType.ban));
        assertNull(dao.getPunishBy(name, PunishmentType.mute));
        assertEquals(2, dao.countPunishmentsTodayByNameAndType(JUDGE, PunishmentType.mute));
        assertEquals(1, dao.countPardonsTodayByNameAndType(JUDGE, PunishmentType.mute));

        dao.deleteRecordsByNameOrIp(name, ip, PunishmentType.ban);
        assertTrue(dao.findAll().stream().noneMatch(p -> p.getPunishmentType() == PunishmentType.ban && (name.equals(p.getName()) || ip.equals(p.getIp()))));
        assertEquals(4, dao.findAll().stream().filter(p -> name.equals(p.getName())).count());
    }
}
