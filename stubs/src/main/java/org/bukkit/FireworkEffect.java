// Stand-in for the Minecraft server's (Paper) API, written for this project: a firework's burst.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type {
        BALL
    }

    private final Type type;
    private final List<Color> colors;
    private final List<Color> fadeColors;

    private FireworkEffect(Type type, List<Color> colors, List<Color> fadeColors) {
        this.type = type;
        this.colors = colors;
        this.fadeColors = fadeColors;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return type + " " + colors + " fading to " + fadeColors;
    }

    public static final class Builder {
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color... colors) {
            this.colors.addAll(List.of(colors));
            return this;
        }

        public Builder withFade(Color... colors) {
            this.fadeColors.addAll(List.of(colors));
            return this;
        }

        /**
         * This stub builds a burst with no colours and has no flicker or trail, unlike Bukkit,
         * which rejects an effect without a colour.
         */
        public FireworkEffect build() {
            return new FireworkEffect(type, List.copyOf(colors), List.copyOf(fadeColors));
        }
    }
}
