// Stand-in for the platform: an expression; getVars lists the field names it reads.
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BOSExpression {
    private static final List<String> KEYWORDS = Arrays.asList("AND", "OR", "NOT", "LIKE", "IN", "IS", "NULL",
            "TRUE", "FALSE");
    private final String expr;

    public BOSExpression(String expr) {
        this.expr = expr;
    }

    public Set<String> getVars() {
        Set<String> vars = new LinkedHashSet<>();
        Matcher m = Pattern.compile("'(?:[^']|'')*'|([A-Za-z_][\\w.]*)").matcher(expr);
        while (m.find()) {
            if (m.group(1) != null && !KEYWORDS.contains(m.group(1).toUpperCase())) {
                vars.add(m.group(1));
            }
        }
        return vars;
    }
}
