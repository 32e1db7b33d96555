package io.bayan.common.cache;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.ReferenceNamed;
import io.bayan.common.entity.annotations.CacheOptions;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pool of entity caches, one per entity class. Importance and size of each cache can be set with
 * {@link io.bayan.common.entity.annotations.CacheOptions} on the entity.
 */
public final class AnnotatedEntityCache<T extends Entity> extends EntityCache<T>
{
    /**
     * Returns the annotation of the given class; lookups, including missing annotations, are cached.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ReferenceNamed, A extends Annotation> A getAnnotationCached(Class<T> entityClass,
                                                                                         Class<A> annotationClass)
    {
        // Lookups are stored per entity class, then per annotation class.
        Map<Class<? extends Annotation>, ? super Annotation> classAnnotations = annotationCache.get(entityClass);

        if (classAnnotations == null)
        {
            classAnnotations = new HashMap();
            annotationCache.put(entityClass, classAnnotations);
        }

        // containsKey rather than a null check, so a cached "no annotation" (null) result is
        // reused instead of reflecting again.
        A annotation = classAnnotations.containsKey(annotationClass)
                ? (A) classAnnotations.get(annotationClass)
                : entityClass.getAnnotation(annotationClass);

        classAnnotations.put(annotationClass, annotation);
        return annotation;
    }

    /**
     * Same as {@link #forEntityWithSize(Class, int)} but with default size.
     *
     * @param entityClass Entity class
     * @param <U> Type
     * @return instance from pool
     */
    public static <U extends Entity> AnnotatedEntityCache<U> forEntity(Class<? extends Entity> entityClass)
    {
        return forEntityWithSize(entityClass, 10);
    }

    /**
     * Obtains existing cache or creates new one. The maximum size of cache will be grown if currently it doesn't match
     * required size.
     *
     * @param entityClass Entity class
     * @param s Size
     * @param <U> Type
     * @return instance from pool
     */
    @SuppressWarnings({ "unchecked", "cast" })
    public static <U extends Entity> AnnotatedEntityCache<U> forEntityWithSize(Class<? extends Entity> entityClass, int s)
    {
        // With a CacheOptions annotation, its importance and size replace both NORMAL and the
        // requested size s.
        CacheImportance i = CacheImportance.NORMAL;
        int maxSize = s;
        CacheOptions annotation = getAnnotationCached(entityClass, CacheOptions.class);
        if (annotation != null)
        {
            i = annotation.importance();
            maxSize = annotation.size();
        }

        AnnotatedEntityCache<U> instance = (AnnotatedEntityCache<U>) instances.get(entityClass);

        // A pooled cache is replaced only when it is smaller than required; a larger existing
        // cache is kept as is, so sizes never shrink.
        if (instance == null || instance.maxSize < maxSize)
        {
            AnnotatedEntityCache<U> newInstance = new AnnotatedEntityCache<>(i, maxSize);
            if (instance != null)
            {
                // Entries of the old cache are copied into the larger one before it takes the pool
                // slot, so cached entities survive the resize.
                for (U value : (List<U>) instance.getAllValues())
                {
                    newInstance.put2(value);
                }
            }
            instances.put(entityClass, newInstance);
            instance = newInstance;
        }
        return instance;
    }

    private AnnotatedEntityCache(CacheImportance importance, int size)
    {
        super(importance, size);
    }

    protected boolean dirty;
    public final boolean isDirty()
    {
        return dirty;
    }

    /**
     * The argument is ignored; the flag is always set to true, and only clear() resets it.
     */
    public final void setDirty(boolean dirty)
    {
        this.dirty = true;
    }

    @Override public final void clear()
    {
        super.clear();
        dirty = false;
    }

    private static Map<Class<? extends ReferenceNamed>, Map<Class<? extends Annotation>, ? super Annotation>>
            annotationCache = new HashMap();
    private static Map<Class<? extends Entity>, AnnotatedEntityCache<? extends Entity>> instances = new HashMap();
}
