/*
 * Stores, loads and deletes entities in SQLite databases that DatabaseManager picks per entity
 * class and parent entities, and keeps a per-class entity cache in step with each successful write
 * or read. Saves go to one of four private paths, chosen by whether the entity is already bound to
 * a row and whether it is syncable. Syncable writes also merge a SyncItemChange into a
 * SyncPushQueueItem and write both rows in one transaction. When the queue table lives in a
 * different database file, that file is attached under a temporary alias for the transaction and
 * detached afterwards. Reads check the cache first, and then build queries shaped by the OrderBy,
 * Exclude and PrefetchRelations annotations. Queries that touch tables in other databases attach
 * those databases for the query and detach them when it ends.
 */
package io.bayan.common.entity;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.annotations.Exclude;
import io.bayan.common.entity.annotations.OrderBy;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncPushQueueItem;
import io.bayan.common.service.sync.SyncQueueManager;
import io.bayan.common.storage.sqlite.AttachableDatabase;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.storage.sqlite.Cursor;
import io.bayan.common.storage.sqlite.Database;
import io.bayan.common.storage.sqlite.DatabaseException;
import io.bayan.common.storage.sqlite.DatabaseManager;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides methods for save and retrieve entities. In its methods it also use {@link SyncQueueManager} to add {@link SyncPushQueueItem} to the queue
 * if entity is syncable. {@link SyncPushQueueItem} entities may be stored in another database so when entity updates and needs queue management we attach that database to do the process in a
 * transaction.
 */
public final class EntityStore {
    /**
     * Created eagerly once; the private constructor leaves getInstance as the only way to reach
     * it.
     */
    private static EntityStore instance = new EntityStore();

    public static EntityStore getInstance() {
        return instance;
    }

    private EntityStore() {
    }

    /**
     * Returns without writing when there is nothing to store: a bound entity with no changed
     * fields returns true because its row already exists, and an unbound entity with no attribute
     * values returns false. Otherwise the path is chosen by bound and isSyncable; for example, an
     * unbound syncable entity goes to insertSyncable.
     */
    public final boolean save(Entity entity, Entity... parents) {
        if ((entity.bound && entity.changedFields.isEmpty()) || (!entity.bound && entity.attributes.values.isEmpty()))
        {
            return entity.bound;
        }

        // Runs only after the empty check, so an entity with nothing pending is never prepared,
        // and it runs before the values are read by the chosen write path.
        entity.prepareForSave();

        if (entity.isSyncable()) {
            return entity.bound ? updateSyncable(entity, parents) : insertSyncable(entity, parents);
        }

        return entity.bound ? update(entity, parents) : insert(entity, parents);
    }

    /**
     * Writes only the popped changed columns as UPDATE table SET ... WHERE id = entity id, with
     * the table named by the class's simple name. A null database returns false before any changes
     * are popped, so they stay pending.
     */
    private boolean update(Entity entity, Entity... parents) {
        Database database = DatabaseManager.getInstance().getDatabaseForClass(entity.getClass(), parents);
        if (database == null) {
            Logger.error("Database is null when trying to database %s", entity);
            return false;
        }
        // The catch below relies on these columns having been taken from the pending set, since it
        // hands the same keys back to addChangedFields.
        ContentValues values = entity.popChanges();
        try {
            database.update(QueryBuilder.update(entity.getClass().getSimpleName()).setValues(values).where().equal("id", entity.getId()));
        } catch (DatabaseException e) {
            Logger.errorException(e);
            // On failure the popped columns are marked changed again, so a later save retries
            // them. Its in-memory values are left as they are.
            entity.addChangedFields(values.keys());
            return false;
        }
        // The cache is refreshed only after the write succeeds, and only when the class has no
        // CacheOptions or has it enabled.
        if (isCacheEnabled(entity.getClass())) {
            cacheEntity(entity);
        }
        return true;
    }

    /**
     * Builds the UPDATE change and looks up any queued item for the same path before the
     * transaction starts; the anonymous body captures both. Inside one transaction it updates the
     * entity row, merges the change into a queue item and writes that item. Returns false on a
     * null database or a DatabaseException.
     */
    private boolean updateSyncable(Entity entity, Entity... parents) {
        // A one-element array lets the anonymous TransactionBody hand the merged item back out,
        // because captured locals must be effectively final.
        final SyncPushQueueItem[] queueItems = new SyncPushQueueItem[1];

        final SyncItemChange change = ServiceRegistry.services.getSyncKeyFactory().forEntity(entity).buildItem(entity, SyncItemChange.ChangeType.UPDATE);
        final SyncPushQueueItem existingItem = SyncQueueManager.getInstance().findByPath(change.mPath);

        Database database = DatabaseManager.getInstance().getDatabaseForClass(entity.getClass(), parents);
        if (database == null) {
            Logger.error("Database is null when trying to updateSyncable %s", entity);
            return false;
        }

        // The formatted names of the entity's database and the queue item's database are compared;
        // when they differ, the queue table lives in another file that must be attached so both
        // writes share one transaction.
        final String db1 = ServiceRegistry.services.getTextFormatter().formatClass(entity.getClass(), parents);
        final String db2 = ServiceRegistry.services.getTextFormatter().formatClass(SyncPushQueueItem.class, parents);

        final boolean hasAttachment = !db1.equals(db2);
        // The nanoTime suffix gives each call its own alias, of the form syncDb followed by the
        // current nanoTime value.
        final String tempName = "syncDb" + System.nanoTime();

        final Database txDatabase;
        if (hasAttachment) {
            AttachableDatabase attachable = database.createAttachable();
            txDatabase = attachable;
            attachable.attachDatabase(db2, tempName);
        } else {
            txDatabase = database;
        }

        final ContentValues values = entity.popChanges();
        final Set<String> updatedColumns = values.keys();
        // True only when modifiedDate is the sole changed column: {modifiedDate} gives true,
        // {modifiedDate, title} gives false. In that case the entity row is still updated, but no
        // queue row is inserted or updated, even though merge is still called.
        final boolean modifiedOnly = updatedColumns.size() == 1 && updatedColumns.contains("modifiedDate");

        try {
            txDatabase.executeInTransaction(new Database.TransactionBody() {
                @Override
                public final boolean shouldCommit() {
                    txDatabase.update(QueryBuilder.update(entity.getClass().getSimpleName()).setValues(values).where().equal("id", entity.getId()));

                    // A null merge result means there is nothing to queue, so only the entity row
                    // update is committed.
                    queueItems[0] = SyncQueueManager.getInstance().merge(change, existingItem, entity);
                    // With no queue item, only the entity row is written.
                    if (queueItems[0] == null) {
                        return true;
                    }

                    // With an attachment the table is addressed through the alias, as the alias, a
                    // dot, then the item class's simple name, so the statement reaches the
                    // attached file.
                    String queueItemTableName = queueItems[0].getClass().getSimpleName();
                    if (hasAttachment) {
                        queueItemTableName = tempName + "." + queueItemTableName;
                    }

                    if (!modifiedOnly) {
                        // Without a queued item for the path a new row is inserted, and its
                        // returned row id is used only if the item has no id yet. With one, only
                        // the merged item's popped changes are written to the existing row's id.
                        if (existingItem == null) {
                            final long id = txDatabase.insertOrReplace(queueItemTableName, ((Entity) queueItems[0]).attributes);
                            if (!queueItems[0].hasId()) {
                                queueItems[0].setId(id);
                            }
                            queueItems[0].bound = true;
                        } else {
                            txDatabase.update(QueryBuilder.update(queueItemTableName).setValues(queueItems[0].popChanges()).where().equal("id", existingItem.getId()));
                        }
                    }

                    return true;
                }
            });
        } catch (DatabaseException e) {
            // The alias is detached on both the failure and the success path, so the connection is
            // not left holding the attachment.
            Logger.errorException(e);
            // Like update, a failure marks the popped columns changed again.
            entity.addChangedFields(updatedColumns);

            if (hasAttachment) {
                ((AttachableDatabase) txDatabase).detachDatabase(tempName);
            }

            return false;
        }

        if (hasAttachment) {
            ((AttachableDatabase) txDatabase).detachDatabase(tempName);
        }

        // The entity and its queue item are cached only after the transaction has returned without
        // an exception.
        if (isCacheEnabled(entity.getClass())) {
            cacheEntity(entity);
            if (queueItems[0] != null) {
                cacheEntity(queueItems[0]);
            }
        }

        return true;
    }

    /**
     * Writes the full attribute set with insertOrReplace. The returned row id is kept only when
     * the entity has no id, so an id set before saving is preserved. On failure bound stays false
     * and nothing is cached.
     */
    private boolean insert(Entity entity, Entity... parents) {
        Database database = DatabaseManager.getInstance().getDatabaseForClass(entity.getClass(), parents);
        if (database == null) {
            Logger.error("Database is null when trying to insert %s", entity);
            return false;
        }
        final long id;
        try {
            id = database.insertOrReplace(entity.getClass().getSimpleName(), entity.attributes);
        } catch (DatabaseException e) {
            Logger.errorException(e);
            return false;
        }
        if (!entity.hasId()) {
            entity.setId(id);
        }

        // Mark the entity row as stored in database
        entity.bound = true;

        if (isCacheEnabled(entity.getClass())) {
            cacheEntity(entity);
        }
        return true;
    }

    /**
     * Mirrors updateSyncable with a NEW change, except that the queue item is always inserted and
     * a null merge result aborts. The entity gets its id and bound flag inside the body, before
     * the commit is known, so both failure paths below reset bound.
     */
    private boolean insertSyncable(Entity entity, Entity... parents) {
        final SyncPushQueueItem[] queueItems = new SyncPushQueueItem[1];

        final SyncItemChange change = ServiceRegistry.services.getSyncKeyFactory().forEntity(entity).buildItem(entity, SyncItemChange.ChangeType.NEW);
        final SyncPushQueueItem existingItem = SyncQueueManager.getInstance().findByPath(change.mPath);

        Database database = DatabaseManager.getInstance().getDatabaseForClass(entity.getClass(), parents);
        if (database == null) {
            Logger.error("Database is null when trying to insertSyncable %s", entity);
            return false;
        }

        final String db1 = ServiceRegistry.services.getTextFormatter().formatClass(entity.getClass(), parents);
        final String db2 = ServiceRegistry.services.getTextFormatter().formatClass(SyncPushQueueItem.class, parents);

        final boolean hasAttachment = !db1.equals(db2);
        final String tempName = "syncDb" + System.nanoTime();

        final Database txDatabase;
        if (hasAttachment) {
            AttachableDatabase attachable = database.createAttachable();
            txDatabase = attachable;
            attachable.attachDatabase(db2, tempName);
        } else {
            txDatabase = database;
        }

        try {
            txDatabase.executeInTransaction(new Database.TransactionBody() {
                @Override
                public final boolean shouldCommit() {
                    // The id is assigned in memory right away, so merge and the queue item can use
                    // it within the same transaction.
                    final long id = txDatabase.insertOrReplace(entity.getClass().getSimpleName(), entity.attributes);
                    if (!entity.hasId()) {
                        entity.setId(id);
                    }

                    // Mark the syncable entity row as stored in database
                    entity.bound = true;

                    queueItems[0] = SyncQueueManager.getInstance().merge(change, existingItem, entity);
                    if (queueItems[0] == null) {
                        Logger.error("SyncPushQueueItem is null while insert syncable!");
                        // Returning false here means shouldCommit does not ask for a commit;
                        // queueItems[0] stays null, which is how the caller detects this case
                        // after the transaction.
                        return false;
                    }

                    String queueItemTableName = queueItems[0].getClass().getSimpleName();
                    if (hasAttachment) {
                        queueItemTableName = tempName + "." + queueItemTableName;
                    }

                    final long queueItemId = txDatabase.insertOrReplace(queueItemTableName, ((Entity) queueItems[0]).attributes);
                    if (!queueItems[0].hasId()) {
                        queueItems[0].setId(queueItemId);
                    }
                    queueItems[0].bound = true;

                    return true;
                }
            });
        } catch (DatabaseException e) {
            Logger.errorException(e);
            // bound was set inside the body before the failure, so it is reset; the id assigned
            // there is left on the entity.
            entity.bound = false;

            if (hasAttachment) {
                ((AttachableDatabase) txDatabase).detachDatabase(tempName);
            }

            return false;
        }

        if (hasAttachment) {
            ((AttachableDatabase) txDatabase).detachDatabase(tempName);
        }

        // No queue item means the transaction ended without a commit.
        if (queueItems[0] == null) {
            entity.bound = false;
            return false;
        }

        if (isCacheEnabled(entity.getClass())) {
            cacheEntity(entity);
            if (queueItems[0] != null) {
                cacheEntity(queueItems[0]);
            }
        }

        return true;
    }

    /**
     * A non-syncable entity, or a syncable one whose merge yields no queue item, is removed with a
     * plain DELETE by id. Otherwise the row delete and the queue item insert run in one
     * transaction. Merge is called before any database work. On success the entity is unbound and
     * evicted from its cache.
     */
    public final boolean delete(Entity entity, Entity... parents) {
        Database database = DatabaseManager.getInstance().getDatabaseForClass(entity.getClass(), parents);
        if (database == null) {
            Logger.error("Database is null when trying delete %s", entity);
            return false;
        }

        final String entitiesDb = ServiceRegistry.services.getTextFormatter().formatClass(entity.getClass(), parents);
        final String queueItemDb = ServiceRegistry.services.getTextFormatter().formatClass(SyncPushQueueItem.class, parents);

        final boolean hasAttachment = !entitiesDb.equals(queueItemDb);
        final String tempName = "syncDb" + System.nanoTime();
        // Records whether an alias was attached, so the catch block detaches only in that case.
        boolean attached = false;
        try {
            if (entity.isSyncable()) {
                final SyncItemChange change = ServiceRegistry.services.getSyncKeyFactory().forEntity(entity).buildItem(entity, SyncItemChange.ChangeType.DELETE);
                final SyncPushQueueItem existingItem = SyncQueueManager.getInstance().findByPath(change.mPath);
                final SyncPushQueueItem deleteItem = SyncQueueManager.getInstance().merge(change, existingItem, entity);

                final Database txDatabase;
                if (hasAttachment) {
                    AttachableDatabase attachable = database.createAttachable();
                    txDatabase = attachable;
                    attachable.attachDatabase(queueItemDb, tempName);
                    attached = true;
                } else {
                    txDatabase = database;
                }
                // database is switched to the attachable connection so that the catch block and
                // the detach below act on the connection that holds the alias.
                database = txDatabase;

                if (deleteItem != null) {
                    database.executeInTransaction(new Database.TransactionBody() {
                        @Override
                        public final boolean shouldCommit() {
                            txDatabase.delete(QueryBuilder.delete().from(entity.getClass().getSimpleName()).where().equal("id", entity.getId()));

                            if (deleteItem != null) {
                                String queueItemTableName = deleteItem.getClass().getSimpleName();
                                if (hasAttachment) {
                                    queueItemTableName = tempName + "." + queueItemTableName;
                                }

                                // The DELETE item is stored with insertOrReplace, so an item that
                                // already has an id overwrites its existing row.
                                final long deleteItemId = txDatabase.insertOrReplace(queueItemTableName, ((Entity) deleteItem).attributes);
                                if (!deleteItem.hasId()) {
                                    deleteItem.setId(deleteItemId);
                                }
                                deleteItem.bound = true;
                            }

                            return true;
                        }
                    });

                    if (hasAttachment) {
                        ((AttachableDatabase) database).detachDatabase(tempName);
                    }
                } else {
                    database.delete(QueryBuilder.delete().from(entity.getClass().getSimpleName()).where().equal("id", entity.getId()));
                }
            } else {
                database.delete(QueryBuilder.delete().from(entity.getClass().getSimpleName()).where().equal("id", entity.getId()));
            }
        } catch (DatabaseException e) {
            Logger.errorException(e);
            if (attached) {
                ((AttachableDatabase) database).detachDatabase(tempName);
            }
            return false;
        }

        // Unbinding means a later save of the same object takes the insert path again.
        entity.bound = false;

        if (isCacheEnabled(entity.getClass())) {
            AnnotatedEntityCache.forEntity(entity.getClass()).remove(entity.getId());
        }

        return true;
    }

    /**
     * Converts a ContentValues to an entity object.
     *
     * @param targetEntityClass target entity class type
     * @param contentValues     source contentValues
     * @param parents           entity parents aggregated from model scope
     * @param <T>               entity type
     * @return an Entity object is successful and null otherwise.
     */
    public final <T extends Entity> T toEntity(Class<T> targetEntityClass, ContentValues contentValues, Entity... parents) {
        T targetEntity = null;
        // When the values carry an id and findById finds that entity, in the cache or the
        // database, the incoming values are merged into that same instance. Otherwise a fresh
        // instance takes the values with replaceValues; it is neither marked bound nor cached
        // here.
        Long id = contentValues.getLongLenient("id");
        if (id != null) {
            targetEntity = findById(targetEntityClass, id, parents);
        }
        if (targetEntity == null) {
            try {
                targetEntity = targetEntityClass.newInstance();
            } catch (InstantiationException e) {
                Logger.errorException(e);
                return null;
            } catch (IllegalAccessException e) {
                Logger.errorException(e);
                return null;
            }
            targetEntity.replaceValues(contentValues);
        } else {
            targetEntity.mergeValues(contentValues);
        }
        return targetEntity;
    }

    /**
     * Runs SELECT COUNT(*) count on the class's database, found without parents, and reads the
     * count column from the first row. Returns 0 when the database or cursor is null or no row
     * comes back.
     */
    public static <T extends Entity> long count(Class<T> entityClass) {
        long count = 0;
        QueryBuilder query = QueryBuilder.select("COUNT(*) count").from(entityClass.getSimpleName());
        Database database = DatabaseManager.getInstance().getDatabaseForClass(entityClass);
        if (database == null) {
            Logger.error("Database is null when trying get query %s for class type %s", query, entityClass);
        } else {
            Cursor cursor = database.query(query);
            if (cursor != null) {
                List<ContentValues> values = cursor.nextBatch(1);
                if (!values.isEmpty()) {
                    Long value = values.get(0).getLongLenient("count");
                    try {
                        cursor.close();
                    } catch (IOException e) {
                        Logger.errorException(e);
                    }
                    count = value;
                }
            }
        }
        return count;
    }

    /**
     * Returns the cached instance when there is one; otherwise queries by id through queryList.
     * This path skips the Exclude filter, ordering and database attachment that query applies.
     */
    public final <T extends Entity> T findById(Class<T> targetEntityClass, Long id, Entity... parents) {
        // Check if entity is cached
        T targetEntity = getCached(targetEntityClass, id);
        if (targetEntity != null) {
            return targetEntity;
        }

        QueryBuilder query = QueryBuilder.select().from(targetEntityClass.getSimpleName()).where().equal("id", id);

        Database database = DatabaseManager.getInstance().getDatabaseForClass(targetEntityClass, parents);
        if (database == null) {
            Logger.error("Database is null when trying get query %s for class type %s", query, targetEntityClass);
            // targetEntity is still null at this point, so a missing database yields null.
            return targetEntity;
        }

        List<T> entities = queryList(database, query, targetEntityClass);
        if (entities != null && !entities.isEmpty()) {
            targetEntity = entities.get(0);
        }
        return targetEntity;
    }

    public final <T extends Entity> List<T> findAll(Class<T> targetEntityClass, Entity... parents) {
        String tableName = targetEntityClass.getSimpleName();
        QueryBuilder query = QueryBuilder.select().from(tableName);

        applyOrder(targetEntityClass, query);

        List<T> entities = query(targetEntityClass, query, parents);

        PrefetchRelations prefetchRelations = AnnotatedEntityCache.getAnnotationCached(targetEntityClass, PrefetchRelations.class);
        if (prefetchRelations != null) {
            for (Relation relation : prefetchRelations.value()) {
                String relationTableName = relation.type().getSimpleName();
                // The join selects only the related table's columns, matching the main table's
                // relation column to the related id. For a table Item with relation ownerId of
                // type Owner it reads SELECT Owner.* FROM Item INNER JOIN Owner ON Item.ownerId =
                // Owner.id.
                String generatedRelationName = relationTableName + ".id";
                String userGivenRelationName = tableName + "." + relation.name();

                query = QueryBuilder.select(relationTableName + ".*").from(tableName).innerJoin(relationTableName).on(userGivenRelationName, generatedRelationName);
                fillRelation(entities, relation, query, parents);
            }
        }

        return entities;
    }

    public final <T extends Entity> List<T> findByField(Class<T> targetEntityClass, String field, Object value, Entity... parents) {
        return findByFilters(targetEntityClass, Collections.singletonList(new Condition(field, QueryBuilder.ComparisonOperator.EQUAL, value)), parents);
    }

    /**
     * Conditions are chained with AND, the first one opening the WHERE clause; a null or empty
     * list leaves the query unfiltered. Prefetch join queries repeat the same filters so they
     * cover the same main rows.
     */
    public final <T extends Entity> List<T> findByFilters(Class<T> targetEntityClass, List<Condition> conditions, Entity... parents) {
        String tableName = targetEntityClass.getSimpleName();
        QueryBuilder query = QueryBuilder.select().from(tableName);

        if (!ListUtils.isEmpty(conditions)) {
            for (int i = 0; i < conditions.size(); i++) {
                if (i == 0) {
                    query.where();
                } else {
                    query.and();
                }

                query.condition(conditions.get(i));
            }
        }

        applyOrder(targetEntityClass, query);

        List<T> entities = query(targetEntityClass, query, parents);

        PrefetchRelations prefetchRelations = AnnotatedEntityCache.getAnnotationCached(targetEntityClass, PrefetchRelations.class);
        if (prefetchRelations != null) {
            for (Relation relation : prefetchRelations.value()) {
                String relationTableName = relation.type().getSimpleName();
                String generatedRelationName = relationTableName + ".id";
                String userGivenRelationName = tableName + "." + relation.name();
                query = QueryBuilder.select(relationTableName + ".*").from(tableName).innerJoin(relationTableName).on(userGivenRelationName, generatedRelationName);
                if (!ListUtils.isEmpty(conditions)) {
                    for (int i = 0; i < conditions.size(); i++) {
                        if (i == 0) {
                            query.where();
                        } else {
                            query.and();
                        }
                        Condition condition = conditions.get(i);
                        // Only instances of Condition itself get their column qualified with the
                        // main table name, so a name present in both joined tables, such as id,
                        // refers to the main table. Subclasses are added unchanged.
                        if (condition.getClass().equals(Condition.class)) {
                            query.addCondition(condition.operation, tableName + "." + condition.columnName, condition.values.toArray());
                        } else {
                            query.condition(condition);
                        }
                    }
                }
                fillRelation(entities, relation, query, parents);
            }
        }

        return entities;
    }

    /**
     * Joins the target table with the relation table and keeps rows whose relation column equals
     * id. By default the join is ON Target.id = Relation.TargetId. With EntityMode.SECOND the
     * sides swap to ON Relation.id = Target.RelationId, for example ON Tag.id = Note.TagId when
     * the target is Note and the relation is Tag.
     */
    public final <T extends Entity> List<T> findJoined(Class<T> targetEntityClass, Class<?> relationClass, int relationType, String relationName, Object id) {
        String entityClassWithId = targetEntityClass.getSimpleName() + "Id";

        String foreignKey = entityClassWithId;
        if (relationType == EntityMode.SECOND) {
            foreignKey = relationClass.getSimpleName() + "Id";
        }

        Database database = DatabaseManager.getInstance().getDatabaseForClass(targetEntityClass);
        if (database == null) {
            Logger.error("Database is null when trying get join query from database for class %s and %s", targetEntityClass, relationClass);
            return new ArrayList<>();
        }

        // When the two classes format to different database names, the relation's database is
        // attached under a joinDatabase alias, and every reference to the relation table gets that
        // alias as a prefix.
        String ownerTableName = ServiceRegistry.services.getTextFormatter().formatClass(targetEntityClass);
        final String dbName = ServiceRegistry.services.getTextFormatter().formatClass(relationClass);
        String dbPrefix = "";
        String attachName = "joinDatabase" + System.nanoTime();

        if (!ownerTableName.equals(dbName)) {
            AttachableDatabase attachable = database.createAttachable();
            database = attachable;

            dbPrefix = attachName + ".";
            attachable.attachDatabase(dbName, attachName);
        }

        String m = targetEntityClass.getSimpleName(), s = dbPrefix + relationClass.getSimpleName();

        if (relationType == EntityMode.SECOND) {
            m = dbPrefix + relationClass.getSimpleName();
            s = targetEntityClass.getSimpleName();
        }

        QueryBuilder joinQuery = QueryBuilder
                .selectFrom(targetEntityClass.getSimpleName())
                .innerJoin(dbPrefix + relationClass.getSimpleName())
                .on(m + ".id", s + "." + foreignKey)
                .where().equal(dbPrefix + relationClass.getSimpleName() + "." + relationName, id);

        applyOrder(targetEntityClass, joinQuery);

        // Runs on the connection that may carry the attachment, then drops Exclude ids before the
        // alias is detached.
        List<T> entities = queryList(database, joinQuery, targetEntityClass);

        removeExcluded(entities, targetEntityClass);

        if (!ownerTableName.equals(dbName)) {
            ((AttachableDatabase) database).detachDatabase(attachName);
        }

        return entities;
    }

    /**
     * Resolves the class's database and attaches every other database the query refers to, by main
     * table or joined table. It runs the query on that connection, detaches, and drops Exclude
     * ids. A null database gives an empty, immutable list.
     */
    public final <T extends Entity> List<T> query(
            Class<T> targetEntityClass, QueryBuilder query, Entity... parents) {
        Database database = DatabaseManager.getInstance().getDatabaseForClass(targetEntityClass, parents);
        if (database == null) {
            Logger.error("Database is null when trying get query %s for class type %s", query, targetEntityClass);
            return Collections.emptyList();
        }
        Map<String, Database> attachedDatabases = attachDatabases(query, database, parents);
        database = buildAttachedConnection(database, attachedDatabases);

        List<T> entities = queryList(database, query, targetEntityClass);
        detachDatabases(attachedDatabases, database);

        removeExcluded(entities, targetEntityClass);

        return entities;
    }

    /**
     * Executes a query and returns number of all rows matched by query and provides an interface by which all rows can be iterated and loaded by next calls.
     *
     * @param targetEntityClass a type of expected result entity
     * @param query             query to be executed
     * @param <T>               type of expected result model
     * @return a cursor to iterate between all results by load some parts in each time
     */
    public final <T extends Entity> EntityCursor<T> paginate(Class<T> targetEntityClass, QueryBuilder query, boolean distinct, Entity... parents) {
        Database database = DatabaseManager.getInstance().getDatabaseForClass(targetEntityClass, parents);
        if (database == null) {
            Logger.error("Database is null when trying get query %s for class type %s", query, targetEntityClass);
            return EntityCursor.emptyCursor();
        }

        // These attachments outlive this method: the EntityCursor callbacks detach them, so they
        // stay in place for the life of the cursor.
        final Map attachedDatabases = attachDatabases(query, database, parents);
        final Database txDb = buildAttachedConnection(database, attachedDatabases);

        // The count wraps the original SQL as a subquery and copies its arguments so the
        // placeholders bind the same way. SELECT * FROM T WHERE a = ? becomes SELECT COUNT(*) AS
        // count FROM (SELECT * FROM T WHERE a = ?) AS innerQueryN, where N is from 0 to 999.
        QueryBuilder countQuery = QueryBuilder.select("COUNT(*) AS count");
        String innerQuery = "innerQuery" + ((int) (Math.random() * 1000));
        countQuery.sql.append(" FROM (").append(query.sql.toString()).append(')').append(" AS ").append(innerQuery);
        countQuery.args.addAll(query.args);

        long count = 0;
        Cursor cursor = txDb.query(countQuery);
        if (cursor != null && cursor.hasNext()) {
            count = cursor.next().getLong("count");
        }
        cursor = txDb.query(query);

        return new EntityCursor<T>(targetEntityClass, cursor, count, new VoidCallback() {
            @Override
            public final void onSuccess() {
                detachDatabases(attachedDatabases, txDb);
            }

            @Override
            public final void onError(Exception e) {
                detachDatabases(attachedDatabases, txDb);
            }
        });
    }

    /**
     * Collects each database other than target that the query's main table or joined tables live
     * in, keyed by an alias built from the database name plus nanoTime. The containsValue check
     * keeps a database reached through several tables from being attached twice.
     */
    private static Map<String, Database> attachDatabases(QueryBuilder query, Database target, Entity[] parents) {
        final Set<String> databases = query.joinedTables;
        final Map<String, Database> attachedDatabases = new HashMap<>();

        Database mainTableDatabase = DatabaseManager.getInstance().getDatabaseByName(query.mTableName, parents);
        if (mainTableDatabase != null && !target.equals(mainTableDatabase) && !attachedDatabases.containsValue(mainTableDatabase)) {
            attachedDatabases.put(mainTableDatabase.getDatabaseName() + System.nanoTime(), mainTableDatabase);
        }

        for (String dbName : databases) {
            final Database attachingDb = DatabaseManager.getInstance().getDatabaseByName(dbName, parents);
            if (!target.equals(attachingDb)) {
                if (!attachedDatabases.containsValue(attachingDb)) {
                    attachedDatabases.put(attachingDb.getDatabaseName() + System.nanoTime(), attachingDb);
                }
            }
        }

        return attachedDatabases;
    }

    /**
     * An empty map returns target itself. Otherwise it opens an attachable connection and attaches
     * each database by file path under its alias. The cast in the loop holds because the loop only
     * runs when the map is non-empty.
     */
    private static <T extends Entity> Database buildAttachedConnection(Database target, Map<String, Database> databases) {
        final Database txDb;

        if (!databases.isEmpty()) {
            AttachableDatabase attachable = target.createAttachable();
            txDb = attachable;
        } else {
            txDb = target;
        }

        for (Map.Entry<String, Database> entry : databases.entrySet()) {
            final String alias = entry.getKey();
            final Database attachingDb = entry.getValue();
            AttachableDatabase attachable = (AttachableDatabase) txDb;
            attachable.attachDatabase(attachingDb.getDatabasePath(), alias);
        }

        return txDb;
    }

    /**
     * The emptiness check matters because target is only an AttachableDatabase when something was
     * attached.
     */
    private static void detachDatabases(Map<String, Database> databases, Database target) {
        if (!databases.isEmpty()) {
            for (String alias : databases.keySet()) {
                ((AttachableDatabase) target).detachDatabase(alias);
            }
        }
    }

    /**
     * Gathers fieldName from each reference entity, with 0 when it is absent, loads the matching
     * targets in one query and sets each one as that reference's relation. Returns null for a null
     * or empty input list.
     */
    public final <T extends Entity> List<T> loadByReferences(List<? extends Entity> referenceEntities, String fieldName, Class<T> targetEntityClass, Entity... parents) {
        List<T> targetEntities = null;
        if (!ListUtils.isEmpty(referenceEntities)) {
            // Use a TreeSet to avoid duplicates and keep the ids sorted
            Set<Long> relationIds = new TreeSet<>();
            for (Entity entity : referenceEntities) {
                relationIds.add(entity.getLong(fieldName, 0L));
            }

            // Now create the query...
            String tableName = targetEntityClass.getSimpleName();
            QueryBuilder query = QueryBuilder.select().from(tableName);
            ArrayList<Long> relationIdArray = new ArrayList<>(relationIds);
            // If I have consecutive numbers use between
            if (ListUtils.last(relationIdArray) - ListUtils.first(relationIdArray) == relationIdArray.size() - 1) {
                query.where().greaterThanOrEqual("id", ListUtils.first(relationIdArray)).and().lessThanOrEqual("id", ListUtils.last(relationIdArray));
            } else {
                // Otherwise use IN statement.
                query.where().in("id", relationIdArray.toArray());
            }

            // Now conduct the query and reconstruct them as referenced list
            targetEntities = query(targetEntityClass, query, parents);
            // Indexing by id lets each reference find its target in one lookup, however the query
            // ordered its rows.
            Map<Long, Entity> relationMap = new HashMap<>(targetEntities.size());
            for (Entity relationTargetEntity : targetEntities) {
                relationMap.put(relationTargetEntity.getId(), relationTargetEntity);
            }

            // Set referenced...
            for (Entity referencedEntity : referenceEntities) {
                Long targetEntityId = referencedEntity.getLong(fieldName, 0L);
                Entity targetEntity = relationMap.get(targetEntityId);
                // A reference whose id matched no row gets a null relation.
                referencedEntity.setRelation(fieldName, targetEntity);
            }
        }

        return targetEntities;
    }

    /**
     * Adds a single ORDER BY on the annotated column, ascending or descending, and does nothing
     * when the class lacks OrderBy.
     */
    private static <T extends Entity> void applyOrder(Class<T> targetEntityClass, QueryBuilder query) {
        OrderBy orderBy = AnnotatedEntityCache.getAnnotationCached(targetEntityClass, OrderBy.class);
        if (orderBy != null) {
            if (orderBy.direction() == OrderBy.Direction.ASCENDING) {
                query.orderBy().appendOrder("ASC", new String[]{orderBy.value()});
            } else {
                query.orderBy().appendOrder("DESC", new String[]{orderBy.value()});
            }
        }
    }

    /**
     * Fills relations from the cache. On the first cache miss it runs the join query instead and
     * assigns rows by id, matching each entity's relation id to a row of the join.
     */
    private <T extends Entity> void fillRelation(List<T> entities, Relation relation, QueryBuilder query, Entity... parents) {
        boolean filled = true;
        for (Entity entity : entities) {
            // Entities whose relation column is null are skipped in both passes and keep whatever
            // relation they had.
            Long relationId = entity.getLong(relation.name(), (Long) null);
            if (relationId == null) {
                continue;
            }
            Entity relationEntity = getCached(relation.type(), relationId);
            if (relationEntity == null) {
                filled = false;
                break;
            }
            entity.setRelation(relation.name(), relationEntity);
        }
        if (!filled) {
            // The join query covers all main rows, so the second pass sets the relation on every
            // entity, including those already filled from the cache before the miss.
            List<? extends Entity> subEntities = query(relation.type(), query, parents);
            Map<Long, Entity> relationMap = new HashMap<>(subEntities.size());
            for (Entity subEntity : subEntities) {
                relationMap.put(subEntity.getId(), subEntity);
            }
            for (Entity entity : entities) {
                Long relationId = entity.getLong(relation.name(), (Long) null);
                Entity relationEntity = relationId == null ? null : relationMap.get(relationId);
                if (relationEntity != null) {
                    entity.setRelation(relation.name(), relationEntity);
                }
            }
        }
    }

    /**
     * Reads every row in one batch. A row whose id is already cached yields the cached instance
     * unchanged, so its values are not refreshed from the row. Rows without an id are skipped. An
     * instantiation failure closes the cursor and returns null, dropping rows already collected.
     */
    private <T extends Entity> List<T> queryList(Database database, QueryBuilder query, Class<T> targetEntityClass) {
        List<T> entities = new ArrayList<>();
        Cursor cursor = database.query(query);
        if (cursor != null) {
            List<ContentValues> contentValues = cursor.nextBatch(Integer.MAX_VALUE);
            for (ContentValues values : contentValues) {
                Long impliedId = values.getLongLenient("id");
                if (impliedId == null) {
                    Logger.fatal("id column is null in db entity!");
                    continue;
                }

                T targetEntity = getCached(targetEntityClass, impliedId);
                if (targetEntity == null) {
                    try {
                        targetEntity = targetEntityClass.newInstance();
                    } catch (InstantiationException e) {
                        Logger.errorException(e);
                        try {
                            cursor.close();
                        } catch (IOException e1) {
                            Logger.errorException(e1);
                        }
                        return null;
                    } catch (IllegalAccessException e) {
                        Logger.errorException(e);
                        try {
                            cursor.close();
                        } catch (IOException e1) {
                            Logger.errorException(e1);
                        }
                        return null;
                    }

                    // New instances are built from the row, marked bound, and cached when caching
                    // is on for the class.
                    targetEntity.replaceValues(values);

                    // Mark the entity row as stored in database
                    targetEntity.bound = true;

                    if (isCacheEnabled(targetEntityClass)) {
                        AnnotatedEntityCache.forEntity(targetEntityClass).put2(targetEntity);
                    }
                }
                entities.add(targetEntity);
            }
            try {
                cursor.close();
            } catch (IOException e) {
                Logger.errorException(e);
            }
        }

        return entities;
    }

    /**
     * A class without CacheOptions is cached; the annotation only switches caching off when
     * enabled is false.
     */
    private static <T extends Entity> boolean isCacheEnabled(Class<T> targetEntityClass) {
        CacheOptions cacheOptions = AnnotatedEntityCache.getAnnotationCached(targetEntityClass, CacheOptions.class);
        return cacheOptions == null || cacheOptions.enabled();
    }

    private static <T extends Entity> void removeExcluded(List<T> entities, Class<T> targetEntityClass) {
        Exclude exclude = AnnotatedEntityCache.getAnnotationCached(targetEntityClass, Exclude.class);
        if (exclude != null) {
            // Walking backwards keeps the indexes of unvisited entries valid while entries are
            // removed.
            for (int i = entities.size() - 1; i >= 0; i--) {
                T e = entities.get(i);
                for (long id : exclude.ids()) {
                    if (id == e.getId()) {
                        entities.remove(i);
                    }
                }
            }
        }
    }

    /**
     * The cache is looked up per class and the result is cast unchecked to the requested type.
     */
    private static <T extends Entity> T getCached(Class<T> targetEntityClass, Long impliedId) {
        return (T) AnnotatedEntityCache.forEntity(targetEntityClass).get(impliedId);
    }

    /**
     * The cache is picked by the entity's runtime class, which matches the class used for lookups
     * in getCached.
     */
    private static void cacheEntity(Entity entity) {
        AnnotatedEntityCache.forEntity(entity.getClass()).put2(entity);
    }
}
