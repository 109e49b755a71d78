package ua.braretia.common.hibernate.entities;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Наказание: бан, мут или кик. Действует до end, если его не сняли (undoBy, undoTime).
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class PunishmentEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private String name;
    private String ip;
    private String punishBy;
    private String undoBy;
    @Enumerated(EnumType.STRING)
    private PunishmentType punishmentType;
    private String reason;
    private LocalDateTime start;
    private LocalDateTime end;
    private LocalDateTime undoTime;

    public PunishmentEntity(String name, String ip, String punishBy, String undoBy, PunishmentType punishmentType,
                            String reason, LocalDateTime start, LocalDateTime end) {
        this.name = name;
        this.ip = ip;
        this.punishBy = punishBy;
        this.undoBy = undoBy;
        this.punishmentType = punishmentType;
        this.reason = reason;
        this.start = start;
        this.end = end;
    }

    public enum PunishmentType {
        ban, mute, kick
    }
}
