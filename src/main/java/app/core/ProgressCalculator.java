package app.core;

// Reader statistics of a book by sex and age group. The fields are filled with counts;
// calculate() turns them into percents of their group, reset() also fills the graph parts.
public class ProgressCalculator {
    public float sex0, sex1;
    public float age0, age1, age2, age3, age4, age5;
    public float totalPart1, totalPart2;
    public float detailPart1, detailPart2, detailPart3, detailPart4, detailPart5;

    public void calculate() {
        float sexSum = sex0 + sex1;
        if (sexSum > 0) {
            sex0 = sex0 * 100f / sexSum;
            sex1 = sex1 * 100f / sexSum;
        }
        float ageSum = age0 + age1 + age2 + age3 + age4 + age5;
        if (ageSum > 0) {
            age0 = age0 * 100f / ageSum;
            age1 = age1 * 100f / ageSum;
            age2 = age2 * 100f / ageSum;
            age3 = age3 * 100f / ageSum;
            age4 = age4 * 100f / ageSum;
            age5 = age5 * 100f / ageSum;
        }
    }

    // Percents for the two circle graphs: sexes in the outer one, age groups 1 to 5 in the inner one.
    public void reset() {
        calculate();
        totalPart1 = sex0;
        totalPart2 = sex1;
        detailPart1 = age1;
        detailPart2 = age2;
        detailPart3 = age3;
        detailPart4 = age4;
        detailPart5 = age5;
    }

    public int toPercent(float percent) {
        return Math.round(percent);
    }
}
