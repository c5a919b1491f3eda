package app.model.element;

/**
 * Базовый интерфейс для элементов, имеющих размер.
 */
public interface SizedElement extends app.api.query.ByteLookup, app.api.query.ObjectQuery {

    /** Возвращает размер элемента. */
    public int getSize();
}
