package app.model.segment;

import app.wire.survey.ScreenGroup;
import image.header.view.ViewFactory;

import java.util.Vector;

/**
 * Сегмент — группа элементов ScreenGroup, рассматриваемых как единое целое.
 *
 * Счётчик размера обновляется при каждом добавлении ({@link #total}).
 */
public class Segment {

    /** Элементы, входящие в сегмент, в порядке добавления. */
    public final Vector items = new Vector();

    /** Суммарный размер всех добавленных ScreenGroup. */
    public int total = 0;

    /** Флаг, переданный при последнем добавлении. */
    public boolean last = false;

    /** Уровень сегмента. */
    public final int level;

    /** Признак закрытости сегмента. */
    public final boolean closed;

    /**
     * @param level  уровень сегмента
     * @param closed признак закрытости
     */
    public Segment(int level, boolean closed) {
        this.level = level;
        this.closed = closed;
    }

    /**
     * Добавляет ScreenGroup в сегмент и обновляет суммарный размер.
     *
     * @param item  добавляемая группа
     * @param size  размер группы
     * @param more  новое значение {@link #last}
     */
    public void append(ScreenGroup item, int size, boolean more) {
        items.addElement(item);
        // total adds up the sizes passed by callers and is not read from the items. For example,
        // sizes 3 and 5 give 8.
        total += size;
        // Each call overwrites last, so only the most recent flag is kept.
        last = more;
    }

    /**
     * Возвращает все добавленные ScreenGroup как массив.
     *
     * @return копия списка элементов сегмента
     */
    public ScreenGroup[] toArray() {
        // A new array sized to the current count is made on each call. Changing it does not change
        // items.
        ScreenGroup[] arr = new ScreenGroup[items.size()];
        items.copyInto(arr);
        return arr;
    }

    /**
     * Проверяет простой сегмент (одна группа простого типа).
     *
     * Простые типы: 9, 11, 12, 15, 16, 30, 31, 32 и типы, для которых
     * {@link ViewFactory#isSimpleType(byte)} возвращает true.
     *
     * @return true, если сегмент состоит из ровно одной простой группы
     */
    public boolean isSimple() {
        // Only a segment with exactly one item can be simple, so an empty segment returns false.
        if (items.size() != 1) return false;
        // The cast relies on append being the only way items are added, and append takes only
        // ScreenGroup.
        byte type = ((ScreenGroup) items.elementAt(0)).getType();

        boolean simple =
            type == 9  ||
            type == 11 ||
            type == 12 ||
            type == 15 ||
            type == 16 ||
            type == 30 ||
            type == 31 ||
            type == 32;

        // The types listed above count as simple without asking ViewFactory; other types are
        // simple only if ViewFactory says so.
        if (!simple && !ViewFactory.isSimpleType(type)) {
            return false;
        }
        return true;
    }
}
