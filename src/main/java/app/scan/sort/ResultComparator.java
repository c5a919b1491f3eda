/*
 * Provides the ordering of answers for a list sort, in tiers by kind. Answers of any kind other
 * than 96 are ordered by kind, and two kind-94 answers are ordered by sortValue. Two kind-96
 * answers are ordered by one of two rules, chosen by scanTab.hasPieOrDonut(dataColumns): numeric
 * text when it is false, or order then label and value when it is true. scanTab is held only for
 * that check and for its question's sortsByLabel.
 */
package app.scan.sort;

import app.list.sort.Comparison;
import synevel.state.Answer;
import image.header.StringUtils2;

public class ResultComparator implements Comparison {
    public final ChartQuestion scanTab;

    public ResultComparator(ChartQuestion scanTab) {
        this.scanTab = scanTab;
    }

    /**
     * Answers whose kind is not 96 sort before answers whose kind is 96.
     */
    @Override
    public int compare(Object first, Object second) {
        Answer left = (Answer)first;
        Answer right = (Answer)second;
        // Example: kinds 3 and 7 give -1, and kinds 7 and 7 give 0. Only two kind-94 answers look
        // at sortValue.
        if(left.kind != 96 && right.kind != 96) {
            if(left.kind == 94 && right.kind == 94) {
                return left.sortValue.compareTo(right.sortValue);
            }
            return left.kind == right.kind ? 0 : (left.kind < right.kind ? -1 : 1);
        } else if(left.kind != 96) {
            return -1;
        } else if(right.kind != 96) {
            return 1;
        } else {
            if(!this.scanTab.hasPieOrDonut(this.scanTab.dataColumns)) {
                // Both texts must parse as doubles here. Equal numbers fall through to the final
                // return 0.
                Double leftNumber = new Double(Double.parseDouble(left.text));
                Double rightNumber = new Double(Double.parseDouble(right.text));
                if(leftNumber.doubleValue() != rightNumber.doubleValue()) {
                    return leftNumber.compareTo(rightNumber);
                }
            } else {
                short leftOrder = left.order;
                short rightOrder = right.order;
                if(leftOrder != rightOrder) {
                    // Both shorts widen to int, so the difference cannot overflow; order 2 against
                    // 5 gives -3.
                    return leftOrder - rightOrder;
                }

                // the question decides whether labels or values are compared first
                for(int pass = 0; pass < 2; ++pass) {
                    String leftText;
                    String rightText;
                    // When sortsByLabel is true, pass 0 compares labels and pass 1 values; when it
                    // is false, pass 0 compares values and pass 1 labels. The first pass that
                    // differs decides, and if both tie the result is 0.
                    if(this.scanTab.question.sortsByLabel() == (pass == 0)) {
                        leftText = left.label;
                        rightText = right.label;
                    } else {
                        leftText = left.value;
                        rightText = right.value;
                    }

                    int result = StringUtils2.compareSafe(leftText, rightText);
                    if(result != 0) {
                        return result;
                    }
                }
            }

            return 0;
        }
    }
}
