// Stand-in for Minecraft's MutableComponent: text or a translation key with arguments, a colour
// and appended siblings. getString() fills each %s (or %1$s) with the next argument's text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        // Replaces the stored formatting; Minecraft's withStyle merges it into the existing style.
        this.style = formatting;
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public ChatFormatting style() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : format(Language.getInstance().get(key)));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char n = pattern.charAt(++i);
            if (n == '%') {
                out.append('%');
            } else if (n == 's') {
                out.append(argument(next++));
            } else if (Character.isDigit(n) && pattern.startsWith("$s", i + 1)) {
                out.append(argument(n - '1'));
                i += 2;
            } else {
                // Unknown specifiers stay as written; Minecraft shows the pattern unformatted
                // instead.
                out.append('%').append(n);
            }
        }
        return out.toString();
    }

    private String argument(int index) {
        if (index < 0 || index >= args.length) {
            // Out-of-range indexes read as empty; Minecraft shows the whole pattern unformatted
            // instead.
            return "";
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }
}
