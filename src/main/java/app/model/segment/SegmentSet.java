package app.model.segment;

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

    /** Можно ли покинуть набор назад (кнопка «назад»). */
    public boolean isCancelable();

    /** Надписи кнопок «назад» и «OK». */
    public String getBackLabel();

    public String getOkLabel();

    /** Доступна ли кнопка «OK». */
    public boolean isOkEnabled();

    /** Показывается ли нижняя панель. */
    public boolean isFooterVisible();

    /** Есть ли у ответов набора горячие клавиши. */
    public boolean hasHotkeys();

    /** Показывается ли меню действий всегда. */
    public boolean getMenuOptions();
}
