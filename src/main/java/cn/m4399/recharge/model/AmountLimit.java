/*
 * Parses a channel's amount rule into an int array and checks amounts against it, either as a
 * fixed list or as an inclusive range.
 */
package cn.m4399.recharge.model;

/**
 * 渠道的金额限制："10,20,50" 为固定金额，"1-5000" 为金额范围(元)
 */
public class AmountLimit {
    private final int[] amounts;
    private final boolean fixed;

    public AmountLimit(String limit) {
        // Any '-' makes it a range, so "1-5000" gives [1, 5000]; a part that isn't a number throws
        // NumberFormatException.
        fixed = !limit.contains("-");
        String[] parts = limit.split(fixed ? "," : "-");
        amounts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            amounts[i] = Integer.parseInt(parts[i].trim());
        }
    }

    public boolean isFixed() {
        return fixed;
    }

    public int getMin() {
        // getMin and getMax read the first and last entries, so a fixed list must be written in
        // ascending order.
        return amounts[0];
    }

    public int getMax() {
        return amounts[amounts.length - 1];
    }

    /** 金额可支付时的最低金额，超出上限为 -1 */
    public int getMinFor(int amount) {
        if (fixed) {
            for (int a : amounts) {
                if (a >= amount) {
                    return a;
                }
            }
        }
        // Also reached when no fixed amount fits. With "10,20,50", 15 gives 20 and 60 falls
        // through here to -1; with "1-5000", 0 gives 1.
        return amount > getMax() ? -1 : Math.max(getMin(), amount);
    }

    /** 金额可支付时的最高金额，超出上限为 -1 */
    public int getMaxFor(int amount) {
        return amount > getMax() ? -1 : getMax();
    }

    public boolean isValid(int amount) {
        if (!fixed) {
            return amount >= getMin() && amount <= getMax();
        }
        for (int a : amounts) {
            if (a == amount) {
                return true;
            }
        }
        return false;
    }
}
