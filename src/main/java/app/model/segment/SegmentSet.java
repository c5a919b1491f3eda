package app.model.segment;

import app.layout.style.Orientation;
import app.wire.survey.ScreenGroup;
import app.wire.survey.ScreenItem;

/**
 * Контракт набора сегментов.
 *
 * Сегменты ({@link Segment}) — это группы {@link ScreenGroup} с суммарным размером.
 */
public interface SegmentSet extends ScreenItem {

    /** Массив всех сегментов набора. */
    public Segment[] getSegments();

    /**
     * Строки элементов набора.
     *
     * @return двумерный массив элементов
     */
    public ScreenGroup[][] getRows();

    /**
     * Счётчики для указанной группы.
     *
     * @param idx индекс группы
     * @return массив счётчиков
     */
    public int[] getCounts(int idx);

    /**
     * Сегменты указанной группы.
     *
     * @param idx индекс группы
     */
    public Segment[] getSegmentsAt(int idx);

    /**
     * Элементы набора.
     *
     * @return массив элементов
     */
    public ScreenGroup[] getItems();

    /** Признак окончательного состояния. */
    public boolean isFinal();

    /** Проверяет наличие опции. */
    public boolean hasOption(String str);

    /** Активен ли набор. */
    public boolean isActive();

    /** Общее число сегментов. */
    public int getCount();

    /** Подпись набора. */
    public String getLabel();

    /** Все ли сегменты видимы. */
    public boolean isComplete();

    /** Все ли сегменты корректны. */
    public boolean isValid();

    /** Кнопки и меню панели набора. */
    public boolean isCancelable();
    public boolean isOkEnabled();
    public String getBackLabel();
    public String getOkLabel();
    public boolean isFooterVisible();
    public boolean hasHotkeys();
    public boolean getMenuOptions();
    public Orientation getMenuFlags();
}
