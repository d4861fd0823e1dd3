/*
 * Evaluates calculator input strings against a shared variable map and returns a CalcResult that
 * holds either an error message or a result with optional fraction, hex, binary and item-stack
 * renderings. evaluate handles the help, clear/reset and vars commands on the caller's thread and
 * hands everything else to a pool thread, waiting at most 500 ms for it. compute first tries
 * coordinate conversion, then assignment, then tokenizes and parses the text, sends equations and
 * symbolic functions to AlgebraSolver, and leaves plain numeric evaluation for last. Numeric
 * evaluation and stacks/shulkers store their value in ans, which assignment later reads to
 * recognise complex results.
 */
package com.syvilix.algebraiccalc.engine;

import com.syvilix.algebraiccalc.engine.algebra.AlgebraSolver;
import com.syvilix.algebraiccalc.engine.algebra.Complex;
import com.syvilix.algebraiccalc.engine.algebra.Fraction;
import com.syvilix.algebraiccalc.engine.ast.ASTNode;
import com.syvilix.algebraiccalc.engine.ast.EquationNode;
import com.syvilix.algebraiccalc.engine.ast.FunctionNode;
import com.syvilix.algebraiccalc.engine.ast.VariableNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Main AST Engine for Algebraic Calculator.
 * Supports:
 * - Assignments: x = 5+3
 * - Variables & persistent context
 * - Time-limited evaluation (500ms timeout)
 * - Symbolic operations and equation solvers.
 */
public class CalculatorEngine {
    /**
     * Shared instance; the constructor is also public, and each instance built with it gets its
     * own variable map and thread pool.
     */
    private static final CalculatorEngine INSTANCE = new CalculatorEngine();

    public static CalculatorEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Read and written both by the calling thread (reset, vars) and by pool threads running
     * compute, so it uses a concurrent map; iteration order is not insertion order.
     */
    private final Map<String, Complex> variables = new ConcurrentHashMap<>();
    /**
     * A cached pool creates threads on demand and reuses idle ones; daemon threads do not keep the
     * JVM running after other threads finish.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AlgebraicCalc-Watchdog");
        t.setDaemon(true);
        return t;
    });

    public CalculatorEngine() {
        resetVariables();
    }

    /**
     * Clears user variables and reinstalls the built-in constants and item-count helpers, so it
     * also wipes ans back to zero.
     */
    public void resetVariables() {
        variables.clear();
        variables.put("pi", new Complex(Math.PI, 0));
        variables.put("e", new Complex(Math.E, 0));
        variables.put("phi", new Complex(1.61803398874989484820, 0));
        variables.put("tau", new Complex(2 * Math.PI, 0));
        variables.put("i", Complex.I);
        
        // Minecraft-style helpers
        variables.put("stk", new Complex(64, 0));
        variables.put("stack", new Complex(64, 0));
        variables.put("shulker", new Complex(1728, 0));
        
        // Last answer variable
        variables.put("ans", Complex.ZERO);
    }

    /**
     * Read-only view over the live map, so later assignments show through it.
     */
    public Map<String, Complex> getVariables() {
        return Collections.unmodifiableMap(variables);
    }

    /**
     * Immutable carrier: on success result is set and error is null, on failure the reverse; the
     * extra renderings stay null when they do not apply.
     */
    public static class CalcResult {
        public final boolean success;
        public final String input;
        public final String result;
        public final String error;
        
        /**
         * Non-null only for real numeric results; compute treats a non-null value as the sign that
         * a sub-expression produced a usable number.
         */
        public final Double numericValue;
        public final String fractionStr;
        public final String hexStr;
        public final String binStr;
        public final String stackDecomp;
        public final long elapsedMs;

        public CalcResult(boolean success, String input, String result, String error, 
                          Double numericValue, String fractionStr, String hexStr, 
                          String binStr, String stackDecomp, long elapsedMs) {
            this.success = success;
            this.input = input;
            this.result = result;
            this.error = error;
            this.numericValue = numericValue;
            this.fractionStr = fractionStr;
            this.hexStr = hexStr;
            this.binStr = binStr;
            this.stackDecomp = stackDecomp;
            this.elapsedMs = elapsedMs;
        }

        public static CalcResult error(String input, String err, long elapsedMs) {
            return new CalcResult(false, input, null, err, null, null, null, null, null, elapsedMs);
        }

        public static CalcResult success(String input, String result, Double numVal, 
                                         String frac, String hex, String bin, String stacks, long elapsedMs) {
            return new CalcResult(true, input, result, null, numVal, frac, hex, bin, stacks, elapsedMs);
        }
    }

    /**
     * Evaluates a calculator string with 500ms execution limit.
     */
    public CalcResult evaluate(String rawExpr) {
        // Taken before any work so elapsedMs also counts queueing and waiting; the command
        // branches below report 0 instead.
        long startTime = System.currentTimeMillis();
        String expr = rawExpr.trim();
        // A leading "=" is dropped, so "=2+3" and "2+3" evaluate the same.
        if (expr.startsWith("=")) {
            expr = expr.substring(1).trim();
        }

        if (expr.isEmpty()) {
            return CalcResult.error(rawExpr, "Empty expression", 0);
        }

        if (expr.equalsIgnoreCase("help") || expr.equals("?")) {
            return CalcResult.success(rawExpr, "HELP", null, null, null, null, null, 0);
        }

        if (expr.equalsIgnoreCase("clear") || expr.equalsIgnoreCase("reset")) {
            resetVariables();
            return CalcResult.success(rawExpr, "Variables reset to defaults (pi, e, phi, tau, stk, shulker, ans)", null, null, null, null, null, 0);
        }

        if (expr.equalsIgnoreCase("vars")) {
            StringBuilder sb = new StringBuilder("Variables: ");
            boolean first = true;
            for (Map.Entry<String, Complex> en : variables.entrySet()) {
                if (!first) sb.append(", ");
                sb.append(en.getKey()).append(" = ").append(en.getValue().toString());
                first = false;
            }
            return CalcResult.success(rawExpr, sb.toString(), null, null, null, null, null, 0);
        }

        final String finalExpr = expr;
        // Runs compute on a pool thread so the wait below can be bounded; startTime is passed in
        // so nested compute calls measure from the same origin.
        Future<CalcResult> future = executor.submit(() -> compute(finalExpr, startTime));
        try {
            return future.get(500, TimeUnit.MILLISECONDS);
        } catch (TimeoutException te) {
            // cancel(true) requests interruption of the worker; the caller receives the timeout
            // error whether or not the task stops.
            future.cancel(true);
            return CalcResult.error(rawExpr, "Calculation timed out (>500ms)", System.currentTimeMillis() - startTime);
        } catch (ExecutionException ee) {
            // Exceptions thrown inside compute, including parser errors, arrive wrapped here; the
            // cause's message is used, or its toString when the message is null.
            Throwable cause = ee.getCause() != null ? ee.getCause() : ee;
            return CalcResult.error(rawExpr, cause.getMessage() != null ? cause.getMessage() : cause.toString(), System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            return CalcResult.error(rawExpr, e.getMessage(), System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Special forms are tried in a fixed order: coordinate conversion, assignment, equations,
     * named symbolic functions, then free-variable simplification or numeric evaluation; a form
     * that does not fully match falls through to the next.
     */
    private CalcResult compute(String expr, long startTime) {
        // 1. Check for Minecraft Nether conversion specific syntax
        if (expr.toLowerCase().startsWith("nether(") && expr.endsWith(")")) {
            // Index 7 skips the seven characters of "nether(" and the final index drops the
            // closing parenthesis; the lowercase prefix check keeps the same length, so the
            // offsets hold for any letter case.
            String inner = expr.substring(7, expr.length() - 1);
            // Splits on every comma, so the form applies only when exactly two parts result;
            // otherwise, or when either part is not numeric, the text goes on to normal parsing.
            String[] parts = inner.split(",");
            if (parts.length == 2) {
                CalcResult xRes = compute(parts[0].trim(), startTime);
                CalcResult zRes = compute(parts[1].trim(), startTime);
                if (xRes.numericValue != null && zRes.numericValue != null) {
                    // Example: nether(100, -20) gives 12.5 and -2.5, and floor turns these into
                    // (12, -3).
                    double netherX = xRes.numericValue / 8.0;
                    double netherZ = zRes.numericValue / 8.0;
                    String msg = "Nether: (" + (long)Math.floor(netherX) + ", " + (long)Math.floor(netherZ) + ")";
                    return CalcResult.success(expr, msg, null, null, null, null, null, System.currentTimeMillis() - startTime);
                }
            }
        }

        if (expr.toLowerCase().startsWith("overworld(") && expr.endsWith(")")) {
            String inner = expr.substring(10, expr.length() - 1);
            String[] parts = inner.split(",");
            if (parts.length == 2) {
                CalcResult xRes = compute(parts[0].trim(), startTime);
                CalcResult zRes = compute(parts[1].trim(), startTime);
                if (xRes.numericValue != null && zRes.numericValue != null) {
                    double ovx = xRes.numericValue * 8.0;
                    double ovz = zRes.numericValue * 8.0;
                    // The long casts truncate toward zero, unlike the floor used for nether:
                    // overworld(-0.1, 1.5) yields -0.8 and 12.0, shown as (0, 12).
                    String msg = "Overworld: (" + (long)ovx + ", " + (long)ovz + ")";
                    return CalcResult.success(expr, msg, null, null, null, null, null, System.currentTimeMillis() - startTime);
                }
            }
        }

        // 2. Handle Assignment Paths
        if (expr.contains("=") && !expr.contains("==") && !expr.contains("!=") && !expr.contains("<=") && !expr.contains(">=")) {
            String[] pieces = expr.split("=", 2);
            String varName = pieces[0].trim();
            String valExpr = pieces[1].trim();

            // An invalid name such as "2x" skips assignment and the text is parsed as an equation
            // instead.
            if (isValidIdentifier(varName)) {
                // Recursive evaluation of the right side; it also updates ans when that side is
                // numeric.
                CalcResult valRes = compute(valExpr, startTime);
                if (valRes.success && valRes.numericValue != null) {
                    variables.put(varName, new Complex(valRes.numericValue, 0));
                    return CalcResult.success(expr, varName + " = " + valRes.result, valRes.numericValue, 
                        valRes.fractionStr, valRes.hexStr, valRes.binStr, valRes.stackDecomp, System.currentTimeMillis() - startTime);
                }
                // Complex results carry no numericValue, but the numeric path has just put the
                // value into ans; matching ans's string against the result identifies that case,
                // and the Complex itself is stored rather than a reparsed string.
                Complex ans = variables.get("ans");
                if (valRes.success && !ans.isReal() && ans.toString().equals(valRes.result)) { // a complex value, left in ans
                    variables.put(varName, ans);
                    return CalcResult.success(expr, varName + " = " + valRes.result, null, null, null, null, null, System.currentTimeMillis() - startTime);
                }
            }
        }

        // When assignment did not return, for example "y = x + 1" with x undefined, the whole text
        // is parsed and the "=" becomes an EquationNode that is solved below.
        List<Tokenizer.Token> tokens = Tokenizer.tokenize(expr);
        Parser parser = new Parser(tokens);
        ASTNode ast = parser.parse();

        // 3. Symbolic manipulation checks first
        if (ast instanceof EquationNode eq) {
            // A bare equation is solved with no named target variable, leaving the choice to the
            // solver.
            String sol = AlgebraSolver.solveEquation(eq.left, eq.right, null, variables);
            return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
        }

        if (ast instanceof FunctionNode fn) {
            if (fn.name.equals("solve")) {
                // Accepts solve(eq), solve(eq, var) and solve(eq1, eq2); the two-equation form
                // always solves for x and y. Any other argument shape falls through to the steps
                // below.
                if (fn.args.size() == 1 && fn.args.get(0) instanceof EquationNode eqNode) {
                    String sol = AlgebraSolver.solveEquation(eqNode.left, eqNode.right, null, variables);
                    return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
                } else if (fn.args.size() == 2) {
                    if (fn.args.get(0) instanceof EquationNode eqNode && fn.args.get(1) instanceof VariableNode vNode) {
                        String sol = AlgebraSolver.solveEquation(eqNode.left, eqNode.right, vNode.name, variables);
                        return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
                    } else if (fn.args.get(0) instanceof EquationNode eqNode1 && fn.args.get(1) instanceof EquationNode eqNode2) {
                        String sol = AlgebraSolver.solveSystem2(eqNode1.left, eqNode1.right, eqNode2.left, eqNode2.right, "x", "y", variables);
                        return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
                    }
                }
            } else if (fn.name.equals("diff") || fn.name.equals("derivative")) {
                if (!fn.args.isEmpty()) {
                    // Differentiates with respect to x unless a second argument names another
                    // variable, then simplifies the derivative before printing.
                    String varName = "x";
                    if (fn.args.size() > 1 && fn.args.get(1) instanceof VariableNode v) {
                        varName = v.name;
                    }
                    String sol = fn.args.get(0).diff(varName).simplify().toString();
                    return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
                }
            } else if (fn.name.equals("expand")) {
                if (!fn.args.isEmpty()) {
                    String sol = AlgebraSolver.expand(fn.args.get(0), variables);
                    return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
                }
            } else if (fn.name.equals("simplify")) {
                if (!fn.args.isEmpty()) {
                    String sol = AlgebraSolver.simplify(fn.args.get(0), variables);
                    return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
                }
            } else if (fn.name.equals("integrate")) {
                // Two arguments give an indefinite integral as text; four arguments treat
                // arguments 3 and 4 as bounds, use only their real parts, and format the numeric
                // result like any other number.
                if (fn.args.size() == 2 && fn.args.get(1) instanceof VariableNode v) {
                    String sol = AlgebraSolver.integrate(fn.args.get(0), v.name);
                    return CalcResult.success(expr, sol, null, null, null, null, null, System.currentTimeMillis() - startTime);
                } else if (fn.args.size() == 4 && fn.args.get(1) instanceof VariableNode v) {
                    double lower = fn.args.get(2).eval(variables).re;
                    double upper = fn.args.get(3).eval(variables).re;
                    return formatNumericResult(expr, AlgebraSolver.integrateDefinite(fn.args.get(0), v.name, lower, upper, variables), startTime);
                }
            } else if (fn.name.equals("stacks") || fn.name.equals("shulkers")) {
                if (!fn.args.isEmpty()) {
                    // Both names act alike: the count is evaluated, stored in ans and rounded to a
                    // whole item count; for example 100 becomes "1 stack + 36 items".
                    Complex count = fn.args.get(0).eval(variables);
                    variables.put("ans", count);
                    long n = Math.round(count.re);
                    String decomp = decomposeStacks(n);
                    return CalcResult.success(expr, decomp, count.re, null, null, null, decomp, System.currentTimeMillis() - startTime);
                }
            }
        }

        // 4. Numeric evaluation (if no free variables remain)
        Set<String> freeVars = new HashSet<>();
        ast.collectVariables(freeVars);
        // Defined names, built-ins such as pi and i included, do not count as free; any name left
        // over sends the expression to symbolic simplification instead of evaluation.
        freeVars.removeAll(variables.keySet());  // only remove variables that are CURRENTLY defined

        if (!freeVars.isEmpty()) {
            // Expressions involving undefined free variables should be returned fully simplified symbolically!
            String simplified = AlgebraSolver.simplify(ast, variables);
            // This symbolic path leaves ans unchanged.
            return CalcResult.success(expr, simplified, null, null, null, null, null, System.currentTimeMillis() - startTime);
        }

        try {
            Complex val = ast.eval(variables);
            // ans is updated only after evaluation succeeds; a thrown exception leaves the
            // previous value in place.
            variables.put("ans", val);
            
            if (val.isReal()) {
                return formatNumericResult(expr, val.re, startTime);
            } else {
                return CalcResult.success(expr, val.toString(), null, null, null, null, null, System.currentTimeMillis() - startTime);
            }
        } catch (ArithmeticException | IllegalArgumentException ae) {
            return CalcResult.error(expr, ae.getMessage() != null ? ae.getMessage() : "Calculation Error", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            return CalcResult.error(expr, e.getMessage() != null ? e.getMessage() : "Evaluation error", System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Decomposes total number of items into Minecraft shulkers, stacks, and single items.
     */
    public static String decomposeStacks(long total) {
        // Negative totals are echoed unchanged, and totals below one stack are given as items with
        // the singular form for 1.
        if (total < 0) return total + " items";
        if (total < 64) return total + (total == 1 ? " item" : " items");
        
        // One shulker here is 1728 items, i.e. 27 stacks of 64; example: 1800 gives 1 shulker,
        // remainder 72, then 1 stack and 8 items, shown as "1 shulker + 1 stack + 8 items".
        long shulkers = total / 1728;
        long rem = total % 1728;
        long stacks = rem / 64;
        long items = rem % 64;
        
        StringBuilder sb = new StringBuilder();
        if (shulkers > 0) {
            sb.append(shulkers).append(shulkers == 1 ? " shulker" : " shulkers");
            // " + " is added only when a later part will follow, so 1728 prints as just "1
            // shulker".
            if (stacks > 0 || items > 0) sb.append(" + ");
        }
        if (stacks > 0) {
            sb.append(stacks).append(stacks == 1 ? " stack" : " stacks");
            if (items > 0) sb.append(" + ");
        }
        if (items > 0 || (shulkers == 0 && stacks == 0)) {
            sb.append(items).append(items == 1 ? " item" : " items");
        }
        return sb.toString();
    }

    private CalcResult formatNumericResult(String expr, double val, long startTime) {
        String formatted = Complex.formatDouble(val);
        String fracStr = null;
        String hexStr = null;
        String binStr = null;
        String stksStr = null;

        // Try fraction representation
        Fraction frac = Fraction.fromDouble(val);
        // The fraction is shown only when it adds something: whole numbers (denominator 1) and
        // denominators above 100000 are left out.
        if (frac != null && frac.den > 1 && frac.den <= 100000) {
            fracStr = frac.toString();
        }

        // Hex/Bin support for whole numbers
        if (Math.abs(val - Math.round(val)) < 1e-11 && Math.abs(val) < Long.MAX_VALUE) {
            long lval = Math.round(val);
            if (lval >= 0) { // supporting clean unsigned representation
                hexStr = "0x" + Long.toHexString(lval).toUpperCase();
                binStr = "0b" + Long.toBinaryString(lval);
            }
        }

        // Stacks support for whole positive
        if (Math.abs(val - Math.round(val)) < 1e-11 && val > 0) {
            long lval = Math.round(val);
            // The stack breakdown appears only from 64 upward, since smaller counts are just
            // items.
            if (lval >= 64) { // breakdown with shulkers/stacks
                stksStr = decomposeStacks(lval);
            }
        }

        return CalcResult.success(expr, formatted, val, fracStr, hexStr, binStr, stksStr, System.currentTimeMillis() - startTime);
    }

    /**
     * A letter followed by letters, digits or underscores: "x_1" passes, "_x" and "1x" fail, and
     * null or empty text fails.
     */
    private static boolean isValidIdentifier(String s) {
        if (s == null || s.isEmpty() || !Character.isLetter(s.charAt(0))) return false;
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') return false;
        }
        return true;
    }
}
