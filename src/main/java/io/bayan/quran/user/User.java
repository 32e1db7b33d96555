/*
 * Represents the app's user and keeps one static current user in step with the currentUserId
 * stored in AppSettings. getCurrentUser and setLoggedIn(true) register an inner listener with
 * AppFacade.eventRegistry, and setLoggedIn(false) clears the current user again. The account tier,
 * product, purchase and subscription queries read lists that are held in memory once loaded:
 * getProducts, getPurchases, getUserIhdas and the lazily loaded subscriptions. When matching
 * entities are saved, the listener updates those lists in place. Session counts, device pages and
 * the hasLegacyIhda flag come from Session, UserSettings and AccessLimits.
 */
package io.bayan.quran.user;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.event.Event;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder.ComparisonOperator;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.ObjectUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.SubscriptionDuration;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.entity.base.UserEntity;
import io.bayan.quran.entity.base.UserSubscriptionEntity;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.service.billing.PurchaseType;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class User extends UserEntity {

	static {
		// Runs once when the class loads and switches on the cacheProducts, cacheUserIhdas and
		// cachePurchases flags before any User instance is used.
		cacheProducts = true;
		cacheUserIhdas = true;
		cachePurchases = true;
	}

	/**
	 * Holds the current user while its id matches the stored currentUserId. getCurrentUser
	 * replaces it whenever the two differ.
	 */
	private static User currentUser =null;

	/**
	 * Created on the first registerListeners call and reused afterwards, so the registry always
	 * gets the same subscriber for this user.
	 */
	private EntityEventListener listener;
	private WaitlistState waitlist;
	/**
	 * Filled from UserSubscriptionEntity.listAll on the first getSubscriptions call. After that it
	 * only changes in place when the listener handles a subscription SAVE.
	 */
	private List<UserSubscription> subscriptions;

	public boolean flagged;
	public String cloneTag;
	
	/**
	 * Delegates to copy, so clone and cloneEntity both give a User that keeps cloneTag.
	 */
	@Override public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override public final Entity cloneEntity() {
		return copy();
	}

	/**
	 * The cached instance is returned only if its id equals the stored id, read with a default of
	 * 0. For example, with 5 cached and 7 stored, user 7 is looked up and cached. If findById
	 * returns null, currentUser becomes null. Each path that returns a user also calls
	 * registerListeners.
	 */
	public static User getCurrentUser() {
		if (currentUser != null && currentUser.getId() == AppSettings.getInstance().getLong("currentUserId", 0L)) {
			currentUser.registerListeners();
			return currentUser;
		}
		if (!AppSettings.getInstance().hasCurrentUserId()) {
			return null;
		}
		currentUser = User.findById(AppSettings.getInstance().getLong("currentUserId", 0L));
		if (currentUser != null) {
			currentUser.registerListeners();
		}
		return currentUser;
	}

	/**
	 * Goes through getCurrentUser, so this check can also reload the user and register listeners.
	 */
	public static boolean isLoggedIn() {
		return User.getCurrentUser() != null;
	}

	/**
	 * Returns the first User whose roleId is the guest role id, or null when there is none.
	 */
	public static User getGuestUser() {
		List<User> list = EntityStore.getInstance().findByField(User.class, "roleId", UserRole.GUEST.getId());
		return ListUtils.isEmpty(list) ? null : list.get(0);
	}

	/**
	 * Logging out only acts when this user equals the current one by id. Calling it on another
	 * user leaves the current user and the settings untouched.
	 */
	public final void setLoggedIn(boolean loggedIn) {
		if (loggedIn)
		{
			currentUser = this;
			AppSettings.getInstance().setCurrentUserId(this.getId());
			this.registerListeners();
		}
		else
		{
			if (currentUser != null && currentUser.equals(this))
			{
				currentUser = null;
				AppSettings.getInstance().setCurrentUserId(0);
				final WeakEventRegistry helper = AppFacade.eventRegistry;
				final EntityEventListener listener = this.listener;
				// walk every registered key and target and hand this user's listener to the registry
				if (listener != null) {
					// Walks each key's bucket of targets and calls dispatch with this user's
					// listener, so the registry can act on every target this listener may be tied
					// to.
					final Iterator<Map.Entry<Object, WeakEventRegistry.Bucket>> entryIter = helper.buckets.entrySet().iterator();
					while (entryIter.hasNext()) {
						final Map.Entry<Object, WeakEventRegistry.Bucket> mapEntry = entryIter.next();
						final Object eventKey = mapEntry.getKey();
						final WeakEventRegistry.Bucket bucket = mapEntry.getValue();
						if (bucket != null) {
							for (final Map.Entry<WeakEventRegistry.Target2, ConcurrentMap<WeakEventRegistry.Subscriber, Boolean>> eventEntry : bucket.entrySet()) {
								final WeakEventRegistry.Target2 eventTarget = eventEntry.getKey();
								if (eventTarget != null && listener != null) {
									if (eventKey.equals(WeakEventRegistry.globalKey)) {
										// a target under the global key is applied to every key
										for (Map.Entry<Object, WeakEventRegistry.Bucket> targetEntry : helper.buckets.entrySet()) {
											helper.dispatch(targetEntry.getKey(), eventTarget, listener);
										}
									} else {
										helper.dispatch(eventKey, eventTarget, listener);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Any active subscription gives PRO. Otherwise the hasLegacyIhda preference is read, and it is
	 * computed and stored first when absent. Only a guest without a legacy ihda gets GUEST. A
	 * legacy ihda or any non-guest role gives BASIC.
	 */
	public final SubscriptionTier getAccountType() {
		if (hasActiveSubscription()) {
			return SubscriptionTier.PRO;
		} else {
			boolean hasLegacy = false;
			if (UserSettings.getInstance().hasPreference("hasLegacyIhda")) {
				hasLegacy = UserSettings.getInstance().hasLegacyIhda();
			} else {
				updateLegacyIhdaFlag();
				hasLegacy = UserSettings.getInstance().hasLegacyIhda();
			}
			if (hasLegacy) {
				return SubscriptionTier.BASIC;
			} else if (isGuest()) {
				return SubscriptionTier.GUEST;
			}
			return SubscriptionTier.BASIC;
		}
	}

	/**
	 * Created on first use and then reused for the life of this instance.
	 */
	public final WaitlistState getWaitlist() {
		if (waitlist == null) {
			waitlist = new WaitlistState();
		}
		return waitlist;
	}

	public static void noOp() {
		
	}

	/**
	 * Never supplies a value: every call ends in callback.onError with a new Exception.
	 */
	public static void rejectWaitlistRequest(final ValueCallback<WaitlistState> callback) {
		callback.onError(new Exception("Waitlist is disabled!"));
	}
	
	/**
	 * Keeps the products whose item type is the same enum constant as type, then orders them with
	 * Product.sortDescending.
	 */
	final public List<Product> getProductsOfType(ProductType type) {
		List <Product> productsOfType = new ArrayList<Product>();
		List <Product> allProducts = getProducts();
		for(Product product: allProducts) {
			if(product.getItemType() == type) {
				productsOfType.add(product);
			}
		}
		
		Product.sortDescending(productsOfType);
		return productsOfType;
	}
	
	/**
	 * Returns null, not an empty list, when no purchase has the given origin or no product has the
	 * type. Otherwise it keeps the order of getProductsOfType. For example, IAP purchases of
	 * products 3 and 9 against typed products [9, 5, 3] give [9, 3].
	 */
	final public List<Product> getPurchasedProductsOfType(ProductType type, PurchaseType purchaseType) {
		List <Product> purchasedProductsOfTypeSortedByDate = null;
		List <Purchase> allPurchases = getPurchases();
		List <Purchase> purchasesInRangeSortedByDate = new ArrayList<>();
		for(Purchase purchase: allPurchases) {
			if(purchase.getPurchaseOrigin() == purchaseType) {
				purchasesInRangeSortedByDate.add(purchase);
			}
		}		
		
		List <Product> allProducts = this.getProductsOfType(type);
		if (!ListUtils.isEmpty(purchasesInRangeSortedByDate) && !ListUtils.isEmpty(allProducts)) {
			List<Long> allProductsIdsInRange = new ArrayList<>();
			for (Purchase downloadedPurchase: purchasesInRangeSortedByDate) {
				allProductsIdsInRange.add(downloadedPurchase.getProductId());
			}
			
			purchasedProductsOfTypeSortedByDate = new ArrayList<>();
			for(Product product: allProducts) {
				if(allProductsIdsInRange.contains(product.getId())) {
					purchasedProductsOfTypeSortedByDate.add(product);
				}
			}
		}
		return purchasedProductsOfTypeSortedByDate;
	}

	/**
	 * Matches by id alone, so a different instance with the same id counts as owned.
	 */
	final public boolean hasProduct(Product product) {
		for (Product p : getProducts()) {
			if (product.getId() == p.getId()) {
				return true;
			}
		}
		return false;
	}

	final public List<Recitation> getRecitations() {
		return getEntitiesForProducts(Recitation.class, getProductsOfType(ProductType.RECIATION));
	}

	/**
	 * The comparator puts o1 first unless it ends before o2, so the latest end date comes first.
	 * Because hasActiveSubscription treats a null result as none, no active subscription means
	 * null.
	 */
	final public UserSubscription getActiveSubscription() {
		List<UserSubscription> subs = getSubscriptions();
		List<UserSubscription> active = new ArrayList<>();
		for (UserSubscription userSubscription : subs) {
			if (userSubscription.getStatus().isActive()) {
				active.add(userSubscription);
			}
		}
		// latest end date first
		Collections.sort(active, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((UserSubscription) o1).getEndDate().before(((UserSubscription) o2).getEndDate()) ? 1 : -1;
			}
		});

		return ListUtils.first(active);
	}

	/**
	 * True only when at least one subscription is known and none of them is active.
	 */
	final public boolean hasExpiredSubscription() {
		return hasAnySubscription() && !hasActiveSubscription();
	}

	final public boolean hasActiveSubscription() {
		return getActiveSubscription() != null;
	}

	final public boolean hasAnySubscription() {
		return !ListUtils.isEmpty(getSubscriptions());
	}

	final public List<UserSubscription> getSubscriptions() {
		if (subscriptions == null) {
			subscriptions = UserSubscriptionEntity.listAll();
		}
		return subscriptions;
	}

	/**
	 * Non-native subscriptions are always kept, and native ones are reduced per duration. For
	 * example, given [M1 expired, M2 active, Y1, Y2, A non-native] with M2 active, the result is
	 * [M2, Y1, A]. Native subscriptions of other durations are left out.
	 */
	final public List<UserSubscription> getRelevantSubscriptions() {
		List<UserSubscription> subscriptions = getSubscriptions();
		boolean hasActiveMonthly = false;
		boolean hasActiveYearly = false;
		UserSubscription activeSub = getActiveSubscription();
		if (activeSub != null && activeSub.isNativePurchase()) {
			SubscriptionDuration duration = activeSub.getSubscription().getSubscriptionDuration();
			// Only the 1-month and 1-year durations set a flag, and any other duration leaves both
			// flags false.
			switch (duration) {
				case DURATION_1_MONTH:
					hasActiveMonthly = true;
					break;
				case DURATION_1_YEAR:
					hasActiveYearly = true;
					break;
			}
		}

		// keep one native subscription per duration: the active one if any, otherwise the first
		List<UserSubscription> relevant = new ArrayList<>();
		boolean hasMonthly = false;
		boolean hasYearly = false;
		for (UserSubscription sub : subscriptions) {
			if (sub.isNativePurchase()) {
				SubscriptionDuration duration = sub.getSubscription().getSubscriptionDuration();
				switch (duration) {
					case DURATION_1_MONTH:
						// When the active subscription is monthly, every active monthly one is
						// kept. Otherwise only the first monthly one in list order is kept.
						if ((hasActiveMonthly && sub.getStatus().isActive()) || (!hasActiveMonthly && !hasMonthly)) {
							relevant.add(sub);
							hasMonthly = true;
						}
						break;
					case DURATION_1_YEAR:
						if ((hasActiveYearly && sub.getStatus().isActive()) || (!hasActiveYearly && !hasYearly)) {
							relevant.add(sub);
							hasYearly = true;
						}
						break;
				}
			} else {
				relevant.add(sub);
			}
		}
		return relevant;
	}

	/**
	 * True only when the active subscription has a purchase whose origin is IAP.
	 */
	final public boolean isIapSubscription() {
		boolean result = false;
		UserSubscription sub = getActiveSubscription();
		if (sub != null) {
			Purchase purchase = sub.getPurchase();
			if (purchase != null && purchase.getPurchaseOrigin() == PurchaseType.IAP) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the first user ihda marked for the current device, or null.
	 */
	final public UserIhda getActiveIhda() {
		UserIhda active = null;
		for (UserIhda ihda : getUserIhdas()) {
			if (ihda.isCurrentDevice()) {
				active = ihda;
				break;
			}
		}
		return active;
	}

	/**
	 * Stores the hasLegacyIhda value that getAccountType reads later.
	 */
	final public void updateLegacyIhdaFlag() {
		boolean legacy = (getActiveIhda() != null);
		UserSettings.getInstance().setBoolean("hasLegacyIhda", legacy);
	}

	public static boolean hasSessionData() {
		return !ListUtils.isEmpty(Session.getAllSessions());
	}

	public static boolean isSessionActive() {
		return Session.hasSingleUnlocked();
	}

	public static long getElapsedSessionTime() {
		long elapsedSessionTime = 0;
		long sessionLimit = AccessLimits.getInstance().getSessionLimit();
		// A limit of 0 skips the count entirely, so the result stays 0.
		if(sessionLimit != 0){
			List<Session> sessions = Session.getAllSessions();
			long totalTime = ListUtils.size(sessions);
			// Only sessions beyond the limit count. With a limit of 3 and 5 sessions, the result is
			// 2, the number of locked sessions.
			if(totalTime > sessionLimit){
				elapsedSessionTime = totalTime - sessionLimit;
			}
		}

		return elapsedSessionTime;
	}

	final public boolean isGuest() {
		UserRole role = getRole();
		return role != null && role == UserRole.GUEST;
	}

	/**
	 * Collects navigator page preferences from other devices and from preferences with no device,
	 * which go under the null key. Each value is parsed as an integer page id, and a non-numeric
	 * value throws NumberFormatException. A later preference for the same device overwrites an
	 * earlier one.
	 */
	public static Map<Device, Page> getDevicePages() {
		List<UserPreference> prefs = UserSettings.getInstance().getNavigatorPagePreferences();
		Map<Device, Page> map = new HashMap<>();
		if (!ListUtils.isEmpty(prefs)) {
			for (UserPreference p : prefs) {
				if (p != null) {
					Device device = p.getDevice();
					if (device == null || !device.getUniqueIdentifier().equals(Device.getCurrent().getUniqueIdentifier())) {
						Page pageLegacy = Page.findById(Integer.valueOf(p.getValue()));
						if (pageLegacy != null) {
							map.put(device, pageLegacy);
						}
					}
				}
			}
		}
		return map;
	}

	final public boolean hasDevicePages() {
		return MapUtils.isNotEmpty(getDevicePages());
	}

	final public Long getReferrerUserId() {
		// Passes null as the default, so a user with no referrer gives null rather than a number.
		return getLong("referrerUserId", (Long)null);
	}

	/**
	 * Two users are equal when their ids match, whatever their other fields hold. This is what
	 * setLoggedIn and the listener's owner checks rely on.
	 */
	@Override public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof User) {
			User user = (User)object;
			result = (user != null && getId() == user.getId());
		}
		return result;
	}

	public final User copy() {
		// The base cloneEntity is cast to User; cloneTag is carried over here explicitly.
		User copy = (User)super.cloneEntity();
		copy.cloneTag = cloneTag;
		return copy;
	}

	/**
	 * An empty or null product list returns a new empty list, so no query is built. Recitations
	 * are fetched one by one and keep the product order. Other entity types use a single IN query
	 * over the item ids, and the store decides the order.
	 */
	static <T extends Entity> List<T> getEntitiesForProducts(Class<T> entityClass, List<Product> products) {
		List<T> result;
		if (ListUtils.isEmpty(products)) {
			result = new ArrayList<>();
		} else {
			if (entityClass == Recitation.class) {
				result = new ArrayList<>();
				for (Product p : products) {
					result.add((T)Recitation.findRecitation(p.getItemId()));
				}
			} else {
				List<Long> ids = new ArrayList<>();
				for (Product p : products) {
					ids.add(p.getItemId());
				}
				List<Condition> conditions = new ArrayList<>();
				conditions.add(new Condition("id", ComparisonOperator.IN, ids.toArray()));
				result = EntityStore.getInstance().findByFilters(entityClass, conditions);
			}
		}
		return result;
	}

	/**
	 * Subscribes the single listener to the five SAVE and PASS_WAITLIST targets that notify
	 * handles.
	 */
	private void registerListeners() {
		if (listener == null) {
			listener = new EntityEventListener();
		}
		AppFacade.eventRegistry.register(Purchase.PurchaseAction.SAVE, listener);
		AppFacade.eventRegistry.register(Ihda.Action.SAVE, listener);
		AppFacade.eventRegistry.register(UserIhda.UserIhdaAction.SAVE, listener);
		AppFacade.eventRegistry.register(UserSubscription.SubscriptionAction.SAVE, listener);
		AppFacade.eventRegistry.register(UserPreference.WaitlistAction.PASS_WAITLIST, listener);
	}
	
	/**
	 * notify returns false for events that hold no entity and for entity and target pairs it does
	 * not handle. It returns true otherwise, including when it skips a UserIhda or Purchase that
	 * belongs to another user. Subscription saves are merged without an owner check, and
	 * PASS_WAITLIST triggers AppBootstrap.syncUserData for this user.
	 */
	final private class EntityEventListener implements WeakEventRegistry.Subscriber {

		@Override
		final public boolean notify(WeakEventRegistry.Target2 target, Event event) {
			boolean result;

			if (!(event instanceof Entity.EntityHolder)) {
				result = false;
			} else {
				Entity.EntityHolder entityEvent = (Entity.EntityHolder)event;
				Entity entity = entityEvent.entity;
				if (entity instanceof UserIhda && target == UserIhda.UserIhdaAction.SAVE) {
					UserIhda userIhda = (UserIhda)entity;
					if (!User.this.equals(userIhda.getUser())) {
						return true;
					}
					ListUtils.addOrReplace(getUserIhdas(), userIhda);
				} else if (entity instanceof Purchase && target == Purchase.PurchaseAction.SAVE) {
					final Purchase purchase = (Purchase)entity;
					if (purchase != null) {
						if (!User.this.equals(purchase.getUser())) {
							return true;
						}
						// Both the purchase and its product are merged, so hasProduct and
						// getProductsOfType see the new product without a reload.
						ListUtils.addOrReplace(getPurchases(), purchase);
						ListUtils.addOrReplace(getProducts(), purchase.getProduct());
					}
				} else if (entity instanceof UserSubscription && target == UserSubscription.SubscriptionAction.SAVE) {
					UserSubscription sub = (UserSubscription)entity;
					ListUtils.addOrReplace(getSubscriptions(), sub);
				} else if (entity instanceof UserPreference && target == UserPreference.WaitlistAction.PASS_WAITLIST) {
					AppBootstrap.syncUserData(User.this);
				} else {
					return false;
				}
				result = true;
			}

			return result;
		}
	}
}
