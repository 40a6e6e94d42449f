// Stand-in for the game's scoreboard: objectives with their lines, and the owners' teams.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Collection<Objective> getObjectives() {
        return objectives.values();
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        Map<String, PlayerScoreEntry> lines = scores.get(objective);
        return lines == null ? List.of() : lines.values();
    }

    public PlayerTeam getPlayersTeam(String owner) {
        return teams.get(owner);
    }

    /** Sets the owner's line in the objective, which is created on first use. */
    public void setScore(String objectiveName, String owner, Component display) {
        Objective objective = objectives.computeIfAbsent(objectiveName, Objective::new);
        // Every line is stored with score 0, whereas Minecraft keeps each holder's own value; only
        // the display component differs between lines in this stub.
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(owner, new PlayerScoreEntry(owner, 0, display));
    }

    public void setPlayersTeam(String owner, PlayerTeam team) {
        teams.put(owner, team);
    }
}
