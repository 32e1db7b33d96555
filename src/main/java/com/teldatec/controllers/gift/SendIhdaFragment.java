/*
 * Collects the recipients, quantity pack and sender name for the Ihda draft held by the hosting
 * IhdaMakerActivity, then saves that draft and sends it. Recipients are typed as an email or phone
 * number, or picked from contacts, and each one passes through addTarget, which checks it against
 * the selected pack's amount. Accepted recipients are kept both in the local targets list shown by
 * targetsAdapter and in activity.draft.entries. The quantity spinner writes the chosen ProductPack
 * into the draft, and IhdaChangeListener pushes price and entry-state changes from the draft back
 * to the views on the UI thread. Tapping send runs a chain of checks, exports the first page's
 * image, saves the draft's parts in order, then either sends directly for free products or goes
 * through the purchase flow before IhdaPurchaser sends the Ihda.
 */
package com.teldatec.controllers.gift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.countrycodes.picker.dialog.CountryCodeDialog;
import com.countrycodes.picker.listener.OnCodeSelectedListener;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.teldatec.messages.IhdaPageCallback;
import com.teldatec.controllers.adapters.ProductPackSpinnerAdapter;
import com.teldatec.controllers.adapters.UserIhdaAdapter;
import com.teldatec.controllers.activities.ContactsPickerActivity;
import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PermissionManager;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.ui.dialogs.AlertDialogs;
import com.teldatec.quran.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.phone.PhoneNumberParser;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.api.ApiException;
import io.bayan.common.entity.Entity;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Point2;
import io.bayan.common.graphics.Color2;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.UserKey;
import io.bayan.common.util.CollectionUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.common.util.Validator;
import io.bayan.common.callback.BooleanCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.Location;
import io.bayan.quran.entity.ProductPack;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.ihda.IhdaEntry;
import io.bayan.quran.ihda.IhdaManager;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.ihda.IhdaSendingCallback;
import io.bayan.quran.ihda.IhdaStatus;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsEvent;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.billing.PlayStoreBilling;
import io.bayan.quran.service.billing.ErrorHandler;
import io.bayan.quran.service.billing.Purchase2;
import io.bayan.quran.service.billing.PurchaseException2;
import io.bayan.quran.service.billing.VerificationException;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public final class SendIhdaFragment extends BaseFragment implements IhdaPageCallback,
 IhdaMakerActivity.Refreshable, IhdaFragmentCallback {

  /**
   * Shared by the send and add-recipient buttons, told apart by view id; any other id falls
   * through to the empty default.
   */
  private View.OnClickListener buttonClickListener = new View.OnClickListener() {

     @Override
     public final void onClick(View v) {
      switch (v.getId()) {
       default:
        break;
       // Send flow: early checks show a dialog and stop, then the draft is saved, then the Ihda is
       // sent either directly or after a purchase.
       case R.id.button_send_current_ihda: {
        // Ignores double taps and stops when there is no connection; checkInternetConnection is
        // given the activity to report it.
        if (UiUtils.isRapidTap() || !AlertDialogs.checkInternetConnection(SendIhdaFragment.this.activity)) {
         break;
        }

        if (SendIhdaFragment.this.activity.draft.pack == null) {
         AlertDialogs.showInfoDialog(com.teldatec.controllers.gift.SendIhdaFragment.this.activity,
           Strings.Gift.QUANTITY.value(), Strings.Gift.QUANTITY_REQUIRED_MESSAGE.value());
         break;
        }

        final User user = User.getCurrentUser();
        if (user == null) {
         Logger.error("CurrentUser is null!");
         break;
        }

        // getMessage returns an empty string when nothing is missing, so any text here means the
        // form is incomplete and is shown as is.
        String msgString = SendIhdaFragment.this.getMessage();
        if (!StringUtils.isNullOrEmpty(msgString)) {
         String title = Strings.Gift.INCOMPLETE_DATA_TITLE.value();
         AlertDialogs
           .showInfoDialog(SendIhdaFragment.this.activity, title, msgString);
         break;
        }

        final IhdaManager draft = SendIhdaFragment.this.activity.draft;
        boolean isSuccess = false;

        // The do/while(false) block lets each failed check leave the whole send attempt with a
        // plain break, skipping every later step.
        do {
         Ihda ihda = draft.ihda;
         if (ihda == null) {
          break;
         }

         // A draft that is already SENT must not be saved or purchased again, so it is rejected
         // before anything is written.
         if (ihda.getState() == ShareStatus.SENT) {
          AlertDialogs.showInfoDialog(SendIhdaFragment.this.activity,
            Strings.Gift.SEND.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE
              .value());
          break;
         }

         // Counts recipients, treating a null or empty entries list as 0, so it can be compared
         // with the pack amount and checked for the free case.
         int targetCount =
           CollectionUtils.isEmpty(draft.entries) ? 0 : draft.entries.size();

         ProductPack pack = draft.pack;
         // A pack covers at most getAmount() recipients; for example a pack of 5 with 6 entries is
         // refused here.
         if (targetCount > draft.pack.getAmount()) {
          AlertDialogs
            .showInfoDialog(SendIhdaFragment.this.activity, Strings.Gift.INSUFFICIENT_QUANTITY_TITLE
              .value(), Strings.Gift.INSUFFICIENT_QUANTITY_MESSAGE.value());
          break;
         }

         // Entries marked INVALID block sending; the dialog title and message come from the
         // USERS_HAVE_GIFT strings.
         if (draft.hasEntryInState(IhdaStatus.INVALID)) {
          AlertDialogs.showInfoDialog(SendIhdaFragment.this.activity,
            Strings.Gift.USERS_HAVE_GIFT_TITLE.value(), Strings.Gift.USERS_HAVE_GIFT_MESSAGE
              .value());
          break;
         }

         // Entries still VALIDATING also block sending, so the user has to wait for validateEntry
         // results first.
         if (draft.hasEntryInState(IhdaStatus.VALIDATING)) {
          AlertDialogs
            .showInfoDialog(SendIhdaFragment.this.activity, Strings.Gift.VALIDATING_USERS_TITLE
              .value(), Strings.Gift.VALIDATING_USERS_MESSAGE.value());
          break;
         }
         // A free Ihda type cannot be sent without any recipient, while a paid one with 0 entries
         // goes on and its unused quantity becomes a campaign further down.
         if ((targetCount == 0) && (SendIhdaFragment.this.activity.ihdaType.isFree())) {
          AlertDialogs
            .showInfoDialog(SendIhdaFragment.this.activity, Strings.Gift.SEND.value(),
              Strings.Gift.USER_TARGETS_REQUIRED_MESSAGE.value());
          break;
         }

         // The image sent with the Ihda is rendered from the first page's templateView into a
         // fixed PNG under the storage path, replacing any earlier export at that path.
         IhdaMakerImageFragment firstPageFragment =
           SendIhdaFragment.this.activity.firstPage;
         ResourceLocator.getInstance();
         String tempDir = ServiceRegistry.services.getStoragePath() + "appData/temp/";
         String imagePath = tempDir + "ihdaImage.png";
         boolean imageSaved =
           firstPageFragment.templateView.exportToPng(imagePath);
         if (imageSaved) {
          File file = new File(imagePath);
          firstPageFragment.activity.draft.image.localFile = file;
         }

         // A failed export stops the send with the sending-error dialog; on success the file has
         // already been attached to draft.image.
         if (!imageSaved) {
          AlertDialogs.showInfoDialog(SendIhdaFragment.this.activity,
            Strings.Gift.SEND.value(), Strings.Gift.SENDING_ERROR_MESSAGE.value());
         } else {
          boolean metaSaved =
            (draft.image != null) && (draft.pack != null);
          if (!metaSaved) {
           Logger.error("Missing some of Ihda data!");
          } else {
           // Saves in a fixed order (Ihda, Ihda item, image, user Ihdas, then campaign for paid
           // packs), and each step runs only if the one before it returned true, so a failure
           // skips the rest.
           boolean ihdaSaved = false;
           User currentUser = User.getCurrentUser();
           if (currentUser == null) {
            Logger.error("Current user is null!");
           } else {
            Device device = Device.getCurrent();
            draft.ihda.setCreator(currentUser);
            draft.ihda.setDevice(device);
            draft.ihda.setProductPack(draft.pack);
            // Only a draft that has not been initialized is put into DRAFT state; an initialized
            // draft keeps its current state.
            if (!draft.initialized) {
             draft.ihda.setState(ShareStatus.DRAFT);
            }
            ihdaSaved = draft.ihda.save(Entity.EMPTY);
           }
           boolean packageSaved = false;
           if (ihdaSaved) {
            packageSaved = draft.saveIhdaItem();
           }
           if (packageSaved) {
            packageSaved =
              draft.image.save(Entity.EMPTY);
           }
           if (packageSaved) {
            packageSaved = draft.saveUserIhdas();
           }
           // The last stage succeeds at once for a free product or when every unit is used by a
           // recipient; otherwise the leftover quantity is saved as a campaign.
           if (packageSaved) {
            packageSaved = false;
            if (draft.pack == null) {
            } else if (draft.pack.getProduct2().isFree()) {
             packageSaved = true;
            } else {
             // Leftover units equal pack amount minus recipients, for example pack 10 with 3
             // entries gives a campaign count of 7; 0 or less needs no campaign.
             long qty = draft.pack.getAmount() - draft.entries.size();
             if (qty <= 0L) {
              packageSaved = true;
             } else {
              draft.campaign.setCount(qty);
              draft.campaign.setIhda(draft.ihda);
              draft.campaign.setIhdaImage(IhdaImage.getEmpty());
              // A new draft, or one whose campaign has no location yet, gets
              // Location.getDefault(); an initialized draft keeps any location it already has.
              if ((!draft.initialized) || (draft.campaign.getLocation() == null)) {
               draft.campaign.setLocation(Location.getDefault());
              }
              packageSaved = draft.campaign.save(Entity.EMPTY);
             }
            }
           }
           if (packageSaved) {
            isSuccess = true;
           }
           if (!isSuccess) {
            Logger.error("An error occurred while preparing ihda package!");
            isSuccess = false;
           } else {
            Logger.debug("Ihda package prepared successfully.");
            isSuccess = true;
           }
          }
          // Past this point the draft is stored; the progress dialog stays up until one of the
          // callback branches dismisses it.
          if (!isSuccess) {
           AlertDialogs.showInfoDialog(SendIhdaFragment.this.activity,
            Strings.Gift.SEND.value(), Strings.Gift.SENDING_ERROR_MESSAGE.value());
          } else {
           AlertDialogs.showProgressDialog(SendIhdaFragment.this.activity,
            Strings.Gift.PURCHASING.value());
           AnalyticsLogger.logTapItem(ActionKey.SEND_GIFT,
             AnalyticsListSource.GIFT_DETAILS);
           // Billing is initialized with the activity before launchPurchaseFlow can be reached
           // further down.
           PlayStoreBilling.getInstance().initHelper(SendIhdaFragment.this.activity);

           // Shared completion callback for both the free and the paid paths; it runs after the
           // Ihda has reached SENDING, or after the purchase flow reports back through
           // IhdaSendingCallback.
           final VoidCallback callback =  new VoidCallback() {

            @Override
            public final void onSuccess() {
             // The callback can be invoked off the UI thread, so dialog work is posted with
             // runOnUi.
             TaskScheduler.runOnUi(new Runnable() {
              
              @Override
              public final void run() {
               AlertDialogs.dismissProgressDialog();
               AlertDialogs.showProgressDialog(SendIhdaFragment.this.activity,
                 Strings.Gift.SENDING.value());
               // Looks up the purchase for this Ihda, then hands it with the user to sendIhda;
               // showNextPage runs only after sendIhda reports success.
               IhdaPurchaser.getInstance().findNativePurchase(draft.ihda,
                 new ValueCallback() {
                 
                  @Override
                  public final void onSuccess(Object result) {
                   // The result of findNativePurchase is cast to Purchase2 without a check, so it
                   // must deliver that type.
                   Purchase2 purchase = (Purchase2) result;
                   IhdaPurchaser.getInstance()
                     .sendIhda(user, draft.ihda,
                       purchase, new VoidCallback() {
                      
                       @Override
                       public final void onSuccess() {
                        TaskScheduler
                          .runOnUi(new Runnable() {
                          
                           @Override
                           public final void run() {
                            AlertDialogs.dismissProgressDialog();
                            SendIhdaFragment.this.activity.showNextPage();
                           }
                          });
                       }

                       @Override
                       public final void onError(final Exception e) {
                        Logger.errorException(e);
                        TaskScheduler.runOnUi(new Runnable() {
                         
                         @Override
                         public final void run() {
                          AlertDialogs.dismissProgressDialog();
                          // ErrorHandler builds the title with false and the message with true
                          // from the same exception.
                          String title = ErrorHandler.getErrorMessage(e, false);
                          String msg =
                            ErrorHandler.getErrorMessage(e, true);
                          AlertDialogs.showInfoDialog(
                            SendIhdaFragment.this.activity, title, msg);
                         }
                        });
                       }
                      });
                  }

                  @Override
                  public final void onError(Exception e) {
                   Logger.errorException(e);
                   TaskScheduler.runOnUi(new Runnable() {
                    
                    @Override
                    public final void run() {
                     AlertDialogs.dismissProgressDialog();
                    }
                   });
                  }
                 });
              }
             });
            }

            @Override
            public final void onError(final Exception aEV) {
             // Error handling splits by type. A VerificationException only dismisses the progress
             // dialog. A PurchaseException2 shows the authentication message. Any other error is
             // formatted by ErrorHandler, and no dialog is shown if the activity is finishing.
             SendIhdaFragment.this.activity.runOnUiThread(new Runnable() {
              
              @Override
              public final void run() {
               AlertDialogs.dismissProgressDialog();
               if (!(aEV instanceof VerificationException)) {
                if ((aEV instanceof PurchaseException2)) {
                 AlertDialogs.showInfoDialog(SendIhdaFragment.this.activity,
                   Strings.Common.ERROR_TITLE.value(), Strings.System.GOOGLE_AUTHENTICATION_REQUIRED_MESSAGE
                     .value());
                } else {
                 String title =
                   ErrorHandler.getErrorMessage(aEV, false);
                 String msg =
                   ErrorHandler.getErrorMessage(aEV, true);
                 Logger.errorException(aEV);
                 if (SendIhdaFragment.this.activity.isFinishing()) {
                  return;
                 }
                 AlertDialogs.showInfoDialog(SendIhdaFragment.this.activity,
                   title, msg);
                }
               }
              }
             });
            }
           };
           // user was checked non-null before the send flow began, yet this branch still reports a
           // client error through the shared callback.
           if (user == null) {
            callback.onError(ApiException.clientError("There isn't active user on this device."));
           } else if (draft.ihda != null) {
            Ihda sendingIhda = draft.ihda;
            ShareStatus status = sendingIhda.getState();
            // Only an Ihda that is neither SENDING nor SENT may proceed; any other state reports
            // that it is already purchased.
            if ((status != ShareStatus.SENDING) && (status != ShareStatus.SENT)) {
             Product pd = pack.getProduct2();
             // Free products move straight to SENDING and call onSuccess once that state is saved;
             // paid ones are saved as PURCHASING before the billing flow starts.
             if (pd.isFree()) {
              sendingIhda.setState(ShareStatus.SENDING);
              if (!sendingIhda.save(Entity.EMPTY)) {
               callback.onError(ApiException.clientError("can't send ihda right now!"));
              } else {
               callback.onSuccess();
              }
             } else {
              sendingIhda.setState(ShareStatus.PURCHASING);
              if (!sendingIhda.save(Entity.EMPTY)) {
               callback.onError(ApiException.clientError("can't purchase ihda right now!"));
              } else {
               // IhdaSendingCallback receives the purchaser, the Ihda and the shared callback, so
               // the purchase result ends up in the same success and error handling as the free
               // path.
               AppBootstrap.getAppComponent().getSyncService().launchPurchaseFlow(pd,
                 new IhdaSendingCallback(IhdaPurchaser.getInstance(), sendingIhda,
                   callback));
              }
             }
            } else {
             callback.onError(ApiException.clientError("Draft ihda is purchased already!"));
            }
           } else {
            callback.onError(ApiException.clientError("ihda is null!"));
           }
          }
         }

        } while (false);

        break;
       }

       // Builds either an email id or a phone UserKey from the inputs, depending on the selected
       // contactType, and hands both to addTarget.
       case R.id.button_send_ihda_add_user:
        if (!UiUtils.isRapidTap()) {
         AnalyticsLogger.logTapItem(ActionKey.ADD_TARGET,
           AnalyticsListSource.GIFT_DETAILS);
         String id = null;
         UserKey userKey = null;
         if (SendIhdaFragment.this.contactType == ContactType.EMAIL_ADDRESS) {
          id =emailInput.getText().toString().trim();
         } else if (SendIhdaFragment.this.contactType == ContactType.PHONE_NUMBER) {
          String countryCode = SendIhdaFragment.this.countryCodeInput.getText().toString();
          // The country-code field holds a leading '+' (see onCreateView and the picker), which is
          // dropped here and added back when building the full number.
          countryCode = countryCode.substring(1);
          String defaultRegion = BayanApplication.getDefaultRegion();
          PhoneNumberParser.init();
          Phonenumber.PhoneNumber phone;
          String phoneNumber = SendIhdaFragment.this.phoneInput.getText().toString().trim();
          // The full number is "+" + country code + local digits, for example "+44" and
          // "7700900123" give "+447700900123"; parse returns null when it cannot read it, leaving
          // userKey null.
          phone = PhoneNumberParser.parse("+" + countryCode + phoneNumber,
            defaultRegion);
          if (phone != null) {
           // UserKey text is country code, '-', national number, for example "44-7700900123".
           String userNameData =
             phone.getCountryCode() + "-" + phone.getNationalNumber();
           userKey = UserKey.parse(userNameData);
          }
         }
         // Analytics are sent only when addTarget accepted the entry; the event depends on which
         // of id or userKey was set.
         if (!addTarget(id, userKey)) {
         } else if (id != null) {
          Map<AnalyticsParam, Object> params =
            AnalyticsLogger.newParams();
          params.put(AnalyticsParam.USER_EMAIL, id);
          AnalyticsLogger.sendEvent(AnalyticsEvent.ADD_EMAIL_GIFT_TARGET, params);
         } else if (userKey != null) {
          String phoneNumber = userKey.getId();
          Map<AnalyticsParam, Object> params =
            AnalyticsLogger.newParams();
          params.put(AnalyticsParam.USER_PHONE, phoneNumber);
          AnalyticsLogger.sendEvent(AnalyticsEvent.ADD_PHONE_GIFT_TARGET, params);
         }
        }
      }
    }
  };

  /**
   * Host activity, cast in onCreateView; it owns the draft, the Ihda type and page navigation used
   * throughout.
   */
  IhdaMakerActivity activity;
  EditText senderNameInput;

  private TextView costText;

  private TextView sendToLabel;

  private ListView targetsList;

  private TextView noTargetsText;

  private Spinner quantitySpinner;
  private ImageView campaignHintIcon;

  private TextView infoText;

  private TextView campaignNoteText;
  private SegmentedGroup contactTypeGroup;
  ViewGroup emailHolder;
  ViewGroup phoneHolder;

  private AutoCompleteTextView emailInput;

  private EditText phoneInput;

  private ImageView emailContactsIcon;

  private ImageView phoneContactsIcon;

  EditText countryCodeInput;

  private Button sendButton;

  private Button addTargetButton;
  private LinearLayout productPackHolder;
  UserIhdaAdapter targetsAdapter;
  /**
   * List backing targetsAdapter; it is a copy of draft.entries, so additions and removals have to
   * be applied to both lists.
   */
  List<IhdaEntry> targets = new ArrayList<>();


  private ProductPackSpinnerAdapter packAdapter;
  /**
   * Packs offered in the spinner after filtering by price; setupProductPacks replaces the whole
   * list.
   */
  private List<ProductPack> productPacks = new ArrayList<>();

  private ViewGroup rootView;
  /**
   * Chooses which input addTarget and onActivityResult read; the radio group's listener updates
   * it.
   */
  private ContactType contactType = ContactType.EMAIL_ADDRESS;
  private IhdaChangeListener ihdaListener = new IhdaChangeListener();

  /**
   * Validates one recipient, makes room for it by picking a bigger pack when allowed, adds it to
   * the draft and the list, and returns true only if it was added.
   */
  private boolean addTarget(String id, UserKey userKey) {
   boolean isSuccess = false;
   if (AlertDialogs.checkInternetConnection(activity)) {
    // An email must be non-empty and pass Validator.isValidEmail; a phone needs a parsed non-null
    // UserKey.
    if (contactType == ContactType.EMAIL_ADDRESS) {
     if (StringUtils.isNullOrEmpty(id)) {
      AlertDialogs
        .showInfoDialog(activity, Strings.Gift.INCOMPLETE_DATA_TITLE.value(), Strings.User.INVALID_EMAIL_MESSAGE
          .value());
      return false;
     } else if (!Validator.isValidEmail(id)) {
      AlertDialogs
        .showInfoDialog(activity, Strings.User.INVALID_EMAIL_TITLE.value(), Strings.User.INVALID_EMAIL_MESSAGE
          .value());
      return false;
     }

    } else if (contactType == ContactType.PHONE_NUMBER && userKey == null) {
     AlertDialogs
       .showInfoDialog(activity, Strings.User.INVALID_PHONE_TITLE.value(), Strings.User.INVALID_PHONE_MESSAGE
         .value());
     return false;
    }


    IhdaEntry ei;


    IhdaManager draft = activity.draft;
    int itemCount = CollectionUtils.isEmpty(draft.entries) ? 0 : draft.entries.size();
    ProductPack checkPack = null;
    boolean toBreak = true;
    // Room must be found when there is no pack yet or the pack is already full, for example amount
    // 3 with 3 entries.
    if ((activity.draft.pack == null) || (activity.draft.pack.getAmount() <= itemCount)) {

     // toBreak true means the entry may be added; a free Ihda type cannot grow its pack, so it
     // gets the limit message.
     if (activity.ihdaType.isFree()) {
      toBreak = false;
     } else {

      // Asks for the smallest pack that holds one more recipient, for example 4 when there are 3
      // entries; none found, or a price above 100, gives the limit message.
      checkPack = ProductPack.findPackAtLeast(itemCount + 1);

      if (checkPack == null) {
       toBreak = false;

      } else if (checkPack.getProduct2().getPrice() > 100.0D) {
       toBreak = false;

      } else {

       // Swaps in the spinner's own instance with the same amount so that packAdapter.getPosition
       // can find it; the last match wins.
       for (ProductPack pack : productPacks) {
        if (pack.getAmount() == checkPack.getAmount()) {
         checkPack = pack;
        }
       }

       // A negative position means the pack is not offered in the spinner; otherwise selecting it
       // lets the spinner listener store that pack in the draft.
       int ind = packAdapter.getPosition(checkPack);
       if (ind < 0) {
        toBreak = false;

       } else {
        quantitySpinner.setSelection(ind);
       }
      }
     }

    }

    if (!toBreak) {
     AlertDialogs.showInfoDialog(activity, Strings.User.ADD.value(), Strings.Gift.QUANTITY_LIMIT_REACHED_MESSAGE
       .value());

    } else {


     // A phone entry uses the UserKey id and an email entry uses the id text; when both are empty
     // no entry is built.
     String phone = userKey != null ? userKey.getId() : null;
     String email = id;
     if ((StringUtils.isNullOrEmpty(email)) && (StringUtils.isNullOrEmpty(phone)) &&
       (StringUtils.isNullOrEmpty(null))) {
      ei = null;
     } else {

      // Emails are stored in lower case with Locale.ROOT, so isDuplicate sees different casings of
      // one address as the same entry.
      String em =
        email != null ? email.toLowerCase(Locale.ROOT) : email;

      UserIhda ihdaEntry = new UserIhda();

      ihdaEntry.setEmailAddress(em);

      ihdaEntry.setPhoneNumber(phone);
      ihdaEntry.setFacebookId(null);


      ei = new IhdaEntry(ihdaEntry);

      // A duplicate is dropped without a dialog, and addTarget returns false for it.
      if (draft.isDuplicate(ei)) {
       ei = null;

      } else {

       draft.entries.add(ei);

       // Validation starts right away; its state changes come back through
       // IhdaChangeListener.onEntryChanged.
       draft.validateEntry(ei);
      }
     }



     isSuccess = ei != null;

     if (isSuccess) {


      // On success the local list gets the entry as well, because targetsAdapter shows targets
      // rather than draft.entries.
      targets.add(ei);
      updateTargetsVisibility();
      targetsAdapter.notifyDataSetChanged();

      // Both inputs are cleared whichever contact type was used, ready for the next entry.
      emailInput.setText("");
      phoneInput.setText("");
      BayanQuranApplication.hideKeyboard(activity);
     } else if (contactType == ContactType.EMAIL_ADDRESS) {
      // When nothing was added, the rejected email is written back in lower case.
      emailInput.setText(id.toLowerCase());

     } else if (contactType == ContactType.PHONE_NUMBER) {
      // When nothing was added, the country-code field is set to '+' plus userKey.userId, and that
      // same prefix is stripped from the serialized key to refill the phone field.
      countryCodeInput.setText("+" + userKey.userId);
      String display = userKey.serialize();
      if (display != null) {
       display = display.replaceFirst("^\\+" + userKey.userId, "").trim();
      }

      phoneInput.setText(display);
     }
    }
   }

   return isSuccess;
  }

  /**
   * The hint icon is hidden for a free Ihda type, and is shown tinted with the primary color
   * otherwise.
   */
  private void updateCampaignHint() {
    if (activity.ihdaType.isFree()) {
     campaignHintIcon.setVisibility(View.GONE);
    } else {
     campaignHintIcon.setVisibility(View.VISIBLE);
     BitmapLoader.tintImage(campaignHintIcon,
       BayanApplication.getColorById(R.color.colorPrimary));
    }
  }

  /**
   * Shows the list when it has at least one target and the empty-state text otherwise;
   * CollectionUtils.size is used for the count.
   */
  final void updateTargetsVisibility() {

    if (CollectionUtils.size(targets) > 0) {

     targetsList.setVisibility(View.VISIBLE);

     noTargetsText.setVisibility(View.GONE);

    } else {

     targetsList.setVisibility(View.GONE);

     noTargetsText.setVisibility(View.VISIBLE);

    }
  }

  /**
   * Adds one segmented RadioButton per ContactType, tagged with its enum value, and wires checking
   * a button to switch input panels and contactType.
   */
  private void setupContactTypeSelector() {
    List<ContactType> contactTypes = Arrays.asList(ContactType.values());
    for (ContactType ct : contactTypes) {
     RadioButton rb = (RadioButton) getActivity().getLayoutInflater()
       .inflate(R.layout.view_segmented_control_item, null);
     rb.setTag(ct);
     String rbName = "";
     switch (ct) {
      case PHONE_NUMBER:
       rbName = Strings.User.PHONE_NUMBER.value();
       break;
      default:
       rbName = Strings.User.EMAIL_ADDRESS.value();
       break;
     }

     rb.setText(rbName);
     // Horizontal padding of 8 units scaled for the screen; there is no vertical padding.
     double padding = Units.scale(8.0D);
     rb.setPadding((int) padding, 0, (int) padding, 0);

     // Width wraps content (-2), height matches the parent (-1), and weight 1 splits the row
     // between the buttons.
     RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(-2, -1, 1.0F);
     contactTypeGroup.addView(rb, rp);
    }
    contactTypeGroup.updateBackground();

    // Both holders are made visible first so they can animate: the selected one grows from 0 to
    // the holder height dimension and the other shrinks from its current height to 0 over 150 ms.
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener =
      new RadioGroup.OnCheckedChangeListener() {

       @Override
       public final void onCheckedChanged(RadioGroup group, int checkedId) {
        View checkedRadioButton = group.findViewById(checkedId);
        ContactType ct = (ContactType) checkedRadioButton.getTag();
        switch (ct) {
         case PHONE_NUMBER:
          phoneHolder.setVisibility(View.VISIBLE);
          TaskScheduler.runOnUi(new Runnable() {

           @Override
           public final void run() {
            ViewUtils.animateHeight(phoneHolder, 0.0F,
              BayanApplication.getDimensionById(R.dimen.send_ihda_email_address_holder_height), 150L,
              null);
           }
          });

          emailHolder.setVisibility(View.VISIBLE);
          TaskScheduler.runOnUi(new Runnable() {

           @Override
           public final void run() {
            ViewUtils.animateHeight(emailHolder, emailHolder.getHeight(), 0.0F, 150L, null);
           }
          });
          break;

         default:
          emailHolder.setVisibility(View.VISIBLE);
          TaskScheduler.runOnUi(new Runnable() {

           @Override
           public final void run() {
            ViewUtils.animateHeight(emailHolder, 0.0F,
              BayanApplication.getDimensionById(R.dimen.send_ihda_email_address_holder_height), 150L,
              null);
           }
          });

          phoneHolder.setVisibility(View.VISIBLE);
          TaskScheduler.runOnUi(new Runnable() {

           @Override
           public final void run() {
            ViewUtils.animateHeight(phoneHolder, phoneHolder.getHeight(), 0.0F, 150L, null);
           }
          });
        }

        // Rebuilds the add button's rounded pine-green background and its label each time the type
        // changes.
        float cornerRadius = (float) ThemeFactory.cornerRadius;
        int color = ViewUtils.toColorInt(Color2.PINE_GREEN);
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(cornerRadius);
        d.setColor(color);
        addTargetButton.setBackground(d);
        addTargetButton.setText(Strings.User.ADD.value());
        contactType = ((ContactType) checkedRadioButton.getTag());
       }
      };
    // The listener is registered before check, so selecting the initial type runs the same panel
    // switch and sets contactType.
    contactTypeGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    View childById = findContactTypeView(contactType);
    contactTypeGroup.check(childById.getId());
  }

  /**
   * Finds a child by the ContactType tag set in setupContactTypeSelector; returns null when no
   * child carries that type.
   */
  private View findContactTypeView(ContactType targetCt) {
    for (int i = 0; i < contactTypeGroup.getChildCount(); i++) {
     View childById = contactTypeGroup.getChildAt(i);
     ContactType ct = (ContactType) childById.getTag();
     if (ct == targetCt) {
      return childById;
     }
    }
    return null;
  }

  /**
   * Loads the alternate packs for a free Ihda type and the regular packs otherwise, removes those
   * priced above 100, then binds them to the spinner.
   */
  private void setupProductPacks() {
    if (activity.ihdaType.isFree()) {
     productPacks = ProductPack.getAlternatePacks();

    } else {


     productPacks = ProductPack.getPacks();
    }

    // Iterator.remove drops packs priced above 100 from whatever list the ProductPack call
    // returned.
    Iterator<ProductPack> iterator = productPacks.iterator();
    while (iterator.hasNext()) {
     ProductPack pack = iterator.next();
     if (pack.getProduct2().getPrice() > 100.0D) {
      iterator.remove();
     }
    }
    packAdapter = new ProductPackSpinnerAdapter(activity, android.R.layout.simple_spinner_item, productPacks);
    quantitySpinner.setAdapter(packAdapter);

    quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

     @Override
     public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      ProductPack pack = (ProductPack) productPacks.get(position);
      // A pack whose amount is -1 is ignored, so the draft keeps its current pack.
      if (pack.getAmount() == -1L) {
       return;
      }

      activity.draft.setPack(pack);
      AnalyticsLogger.logSelectItemById(pack.getId(), pack,
        ItemCategory.GIFT, AnalyticsListSource.GIFT_PACK_LIST);
     }

     @Override
     public final void onNothingSelected(AdapterView<?> parent) {
     }
    });
    // The first pack is selected at setup, and the spinner is locked for a free Ihda type so the
    // user cannot change it.
    quantitySpinner.setSelection(0);

    quantitySpinner.setEnabled(!activity.ihdaType.isFree());
  }

  /**
   * Opens ContactsPickerActivity for one contact, limited to email or phone rows by the type given
   * at construction.
   */
  private final class ContactPickerClickListener implements View.OnClickListener {
    private final ContactType contactType;

    public ContactPickerClickListener(ContactType contactType) {
     this.contactType = contactType;
    }

    @Override
    public final void onClick(View v) {
     AnalyticsLogger.logTapItem(ActionKey.GIFT_CONTACTS, AnalyticsListSource.GIFT_DETAILS);

     // The picker opens only if contacts permission is granted; when it is denied nothing happens.
     PermissionManager.getInstance().requestContactsPermission(SendIhdaFragment.this.activity, new BooleanCallback() {
      
      @Override
      public final void onResult(boolean hasPermission) {
       if (hasPermission) {
        ContactType ct = ContactPickerClickListener.this.contactType;
        Intent intent = new Intent(BayanApplication.getAppContext(), ContactsPickerActivity.class);
        // The color is sent as '#' followed by Integer.toHexString of the color int, so an opaque
        // color comes out as eight hex digits including alpha.
        intent.putExtra("CP_EXTRA_FAB_COLOR", "#"
          + Integer.toHexString(BayanApplication.getColorById(R.color.colorPrimary)));

        if (ct == ContactType.EMAIL_ADDRESS) {
         intent.putExtra("CP_EXTRA_SELECTION_ARGS",
           new String[]{
             "vnd.android.cursor.item/email_v2"});

        } else if (ct == ContactType.PHONE_NUMBER) {
         intent.putExtra("CP_EXTRA_SELECTION_ARGS",
           new String[]{
             "vnd.android.cursor.item/phone_v2"});
        }

        // Chips are off and only a single contact may be picked; the result comes back in
        // onActivityResult under REQUEST_CODE.
        intent.putExtra("CP_EXTRA_SHOW_CHIPS", false);
        intent.putExtra("CP_EXTRA_PICK_SINGLE_CONTACT", true);
        startActivityForResult(intent,
          ContactsPickerActivity.REQUEST_CODE);
       }
      }
     });
    }
  }

  /**
   * Inflates and binds every view, copies the draft's entries into targets, wires listeners, sets
   * up packs and the contact selector, and applies RTL-aware layout rules.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ihda_maker_details, null);

    // The host must be an IhdaMakerActivity, otherwise this cast throws.
    activity = (IhdaMakerActivity) getActivity();

    setHasOptionsMenu(true);

    BayanQuranApplication.hideKeyboard(activity);

    senderNameInput = ((EditText) rootView.findViewById(R.id.edit_text_ihda_sender_name));
    costText = ((TextView) rootView.findViewById(R.id.text_view_send_ihda_cost));
    sendToLabel = ((TextView) rootView.findViewById(R.id.text_view_send_to));

    targetsList = ((ListView) rootView.findViewById(R.id.list_view_send_ihda_user_target));
    noTargetsText = ((TextView) rootView.findViewById(R.id.text_view_no_target_users));
    quantitySpinner = ((Spinner) rootView.findViewById(R.id.spinner_send_ihda_quantity));
    campaignHintIcon =
      ((ImageView) rootView.findViewById(R.id.image_view_campaign_hint));
    productPackHolder = ((LinearLayout) rootView.findViewById(R.id.linear_layout_product_pack_holder));
    infoText = ((TextView) rootView.findViewById(R.id.text_view_ihda_information));
    campaignNoteText =
      ((TextView) rootView.findViewById(R.id.text_view_ihda_campaign_description));
    contactTypeGroup = ((SegmentedGroup) rootView.findViewById(R.id.segmented_group_add_user_method));
    emailHolder =
      ((ViewGroup) rootView.findViewById(R.id.relative_layout_email_address_views_holder));
    emailInput = ((AutoCompleteTextView) rootView.findViewById(R.id.auto_complete_text_view_send_ihda_email_address));
    emailContactsIcon =
      ((ImageView) rootView.findViewById(R.id.image_view_add_email_from_contacts));
    phoneHolder =
      ((ViewGroup) rootView.findViewById(R.id.relative_layout_phone_number_views_holder));
    countryCodeInput = ((EditText) rootView.findViewById(R.id.edit_text_country_code));
    phoneInput =
      ((EditText) rootView.findViewById(R.id.auto_complete_text_view_phone_number));
    phoneContactsIcon =
      ((ImageView) rootView.findViewById(R.id.image_view_add_phone_from_contacts));

    addTargetButton = ((Button) rootView.findViewById(R.id.button_send_ihda_add_user));
    sendButton = ((Button) rootView.findViewById(R.id.button_send_current_ihda));

    addTargetButton.setOnClickListener(buttonClickListener);
    sendButton.setOnClickListener(buttonClickListener);

    // targets starts as a copy of draft.entries, so later changes to one list do not show up in
    // the other.
    targets = new ArrayList<>(activity.draft.entries);


    targetsAdapter = new UserIhdaAdapter(activity, targets,
       new UserIhdaAdapter.SelectionListener() {
      
      @Override
      public final void onSelect(IhdaEntry entry) {
       AnalyticsLogger.logTapItem(ActionKey.DELETE_TARGET, AnalyticsListSource.GIFT_DETAILS);

       // Deleting a row removes the entry from both the local list and draft.entries, then
       // refreshes visibility and the adapter.
       targets.remove(entry);

       IhdaManager draft = activity.draft;
       if (draft.entries.contains(entry)) {
        draft.entries.remove(entry);
       }

       updateTargetsVisibility();
       targetsAdapter.notifyDataSetChanged();

      }
     });

    targetsList.setAdapter(targetsAdapter);

    targetsList.setDivider(BayanApplication.getDrawableById(R.drawable.recitation_list_divider));

    senderNameInput.addTextChangedListener(new TextWatcher() {

     @Override
     public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
     }

     @Override
     public final void onTextChanged(CharSequence s, int start, int before, int count) {
     }

     @Override
     public final void afterTextChanged(Editable s) {
      // Shows the hint text size while the field is empty and the normal size once it has text.
      float size =
        SendIhdaFragment.this.getResources().getDimension(R.dimen.send_ihda_edit_text_text_size);
      if (StringUtils.isNullOrEmpty(s.toString())) {
       size = SendIhdaFragment.this.getResources().getDimension(R.dimen.send_ihda_edit_text_hint_text_size);
      }

      // Unit 0 is pixels, matching the pixel values getDimension returns.
      senderNameInput.setTextSize(0, size);

      IhdaManager draft = activity.draft;
      String senderName = s.toString();
      // Every edit is written straight into draft.ihda, so the Ihda always holds the current
      // sender name.
      draft.ihda.setMuhdiName(senderName);

     }
    });

    // Registers the price and entry listener; refreshContent registers it again.
    activity.draft.addListener(ihdaListener);

    updateTargetsVisibility();
    setupProductPacks();
    setupContactTypeSelector();

    // getCountryCodeForRegion returns 0 for an unknown region, which falls back to 1, so the field
    // always shows a '+' prefix that the add handler strips.
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    int countryCode =
      phoneUtil.getCountryCodeForRegion(BayanApplication.getDefaultRegion());
    if (countryCode == 0) {
     countryCode = 1;
    }
    String display = "+" + countryCode;
    countryCodeInput.setText(display);
    updateCampaignHint();

    // The cost stays hidden until onPriceChanged or refreshContent fills it in.
    costText.setVisibility(View.GONE);

    // Clears the left and right parent alignment (rules 9 and 11) and the left-of and right-of
    // rules (0 and 1) before setting them per layout direction.
    RelativeLayout.LayoutParams layoutParams =
      (RelativeLayout.LayoutParams) sendToLabel.getLayoutParams();
    layoutParams.addRule(11, 0);
    layoutParams.addRule(9, 0);
    RelativeLayout.LayoutParams layoutParamsPrice = (RelativeLayout.LayoutParams) costText.getLayoutParams();
    layoutParamsPrice.addRule(11, 0);
    layoutParamsPrice.addRule(9, 0);
    RelativeLayout.LayoutParams layoutParamsCampaignHint =
      (RelativeLayout.LayoutParams) campaignHintIcon.getLayoutParams();
    layoutParamsCampaignHint.addRule(0, 0);
    layoutParamsCampaignHint.addRule(1, 0);
    // For RTL the label goes to the right, the price to the left and the hint to the label's left;
    // LTR is the mirror. Gravity 5 or 3 is combined with 0x10 for vertical centering.
    int gravity;
    if (UiUtils.isRightToLeft()) {
     gravity = 5;
     layoutParams.addRule(11);
     layoutParamsPrice.addRule(9);
     layoutParamsCampaignHint.addRule(0, R.id.text_view_send_to);
    } else {
     gravity = 3;
     layoutParams.addRule(9);
     layoutParamsPrice.addRule(11);
     layoutParamsCampaignHint.addRule(1, R.id.text_view_send_to);
    }
    campaignHintIcon.setLayoutParams(layoutParamsCampaignHint);

    infoText.setGravity(gravity | 0x10);
    quantitySpinner.setGravity(gravity | 0x10);



    emailInput.setHint(Strings.User.EMAIL_ADDRESS.value());
    phoneInput.setHint(Strings.User.PHONE_NUMBER.value());

    infoText.setText(Strings.Gift.INFO.value());
    senderNameInput.setHint(Strings.Gift.SENDER_NAME_PLACEHOLDER.value());
    sendToLabel.setText(Strings.Gift.SEND_TO.value());
    addTargetButton.setText(Strings.User.ADD.value());
    sendButton.setText(Strings.Gift.SEND.value());
    campaignNoteText.setText(Strings.Gift.SEND_CAMPAIGN_NOTE.value());
    noTargetsText.setText(Strings.User.NO_USERS.value());

    countryCodeInput.setOnTouchListener(new View.OnTouchListener() {

     @Override
     public final boolean onTouch(View v, MotionEvent event) {
      // Action 0 is the down event, and it opens the country code picker; the chosen dial code
      // replaces the field text.
      if (event.getAction() == 0) {
       final CountryCodeDialog picker = CountryCodeDialog.newInstance("");
       picker.show(getFragmentManager(), "");
       picker.onCodeSelectedListener = new OnCodeSelectedListener() {
        
        @Override
        public final void onCodeSelected(String dialCode) {
         countryCodeInput.setText(dialCode);
         picker.dismiss();
        }
       };
      }
      // Returning true consumes every touch, so the field's own touch handling never runs.
      return true;
     }
    });
    phoneContactsIcon.setOnClickListener(new ContactPickerClickListener(ContactType.PHONE_NUMBER));

    BitmapLoader.tintImage(phoneContactsIcon, BayanApplication.getColorById(R.color.colorPrimary));
    emailContactsIcon.setOnClickListener(new ContactPickerClickListener(ContactType.EMAIL_ADDRESS));

    BitmapLoader.tintImage(emailContactsIcon, BayanApplication.getColorById(R.color.colorPrimary));

    // Shows the campaign note as a tip anchored at the icon's screen location.
    campaignHintIcon.setOnClickListener(new View.OnClickListener() {

     @Override
     public final void onClick(View v) {
      double y;
      Point2 p = ViewUtils.getScreenLocation(v);
      MutableContentBox anchor =
        new MutableContentBox(p.getX(), p.getY(), v.getWidth(), v.getHeight());
      // On phones the anchor's Y is moved down by the status bar height.
      if (Device.isPhone()) {
       y = anchor.getY() + UiUtils.getStatusBarHeight();
       anchor.setOriginY(y);
      }

      PopoverLauncher.showTip(SendIhdaFragment.this.activity,
        Strings.Gift.SEND_CAMPAIGN_NOTE.value(), anchor);
      AnalyticsLogger.logTapItem(ActionKey.CAMPAIGN_NOTE, AnalyticsListSource.GIFT_DETAILS);

     }
    });
    AnalyticsLogger.logViewItemListSimple(ItemCategory.GIFT,
      AnalyticsListSource.GIFT_DETAILS);
    return rootView;
  }

  /**
   * This page hides the activity's next menu item; onCreateOptionsMenu calls this, so the item
   * stays hidden when the menu is rebuilt.
   */
  @Override
  public final void refresh() {
    MenuItem nextMenuItem = activity.getNextMenuItem();
    if (nextMenuItem != null) {
     nextMenuItem.setVisible(false);
    }
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    refresh();

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Both the app's home id and the platform home id go back to the previous page; next is consumed
   * and does nothing.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
     case R.id.home:
     case android.R.id.home:
      activity.showPreviousPage();
      return true;

     case R.id.next:
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns the quantity-required message when no pack is chosen, otherwise an empty string.
   */
  @Override
  public final String getMessage() {
    String msg = "";

    if (activity.draft.pack == null) {
     if (!StringUtils.isNullOrEmpty("")) {
      msg = msg + "\n";
     }
     msg = msg + Strings.Gift.QUANTITY_REQUIRED_MESSAGE.value();
    }

    return msg;
  }

  /**
   * Picker results are parsed using the fragment's current contactType, not the type the picker
   * was opened with.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == ContactsPickerActivity.REQUEST_CODE) {
     if (resultCode == Activity.RESULT_OK) {
      // The extra is read as a raw TreeSet and then iterated with the contact picker's element
      // type.
      TreeSet<mx.com.quiin.contactpicker.e> selectedContacts =
        (TreeSet) data.getSerializableExtra("CP_SELECTED_CONTACTS");
      Iterator<mx.com.quiin.contactpicker.e> iterator = selectedContacts.iterator();

      // Each contact's bWh text, trimmed, is tried as a recipient; the loop stops at the first one
      // addTarget accepts, and each rejected one is logged.
      while (iterator.hasNext()) {
       mx.com.quiin.contactpicker.e contactInfo = iterator.next();
       String id = null;
       UserKey userKey = null;
       if (contactType == ContactType.EMAIL_ADDRESS) {
        id = contactInfo.bWh.trim();
       } else if (contactType == ContactType.PHONE_NUMBER) {
        String phone = contactInfo.bWh.trim();
        PhoneNumberParser.init();
        Phonenumber.PhoneNumber phoneNumber = PhoneNumberParser.parse(
          phone,
          BayanApplication.getDefaultRegion());
        if (phoneNumber != null) {
         String userNameData =
           phoneNumber.getCountryCode() + "-" + phoneNumber.getNationalNumber();
         userKey = UserKey.parse(userNameData);
        }
       }

       if (addTarget(id, userKey)) {
        break;
       }
       Logger.debug(contactInfo.toString());

      }

     }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Rebuilds the page from the draft: packs and price, sender name, targets, validation, and
   * resets the input to email.
   */
  @Override
  public final void refreshContent() {
    IhdaManager draft = activity.draft;
    if (draft == null) {
     return;
    }

    activity.draft.addListener(ihdaListener);

    ProductPack draftPack = draft.pack;
    if (draftPack != null) {
     setupProductPacks();
     quantitySpinner.setEnabled(!activity.ihdaType.isFree());
     // When the draft's pack is not in the spinner, the last entry is selected instead.
     int index = packAdapter.getPosition(draftPack);
     if (index < 0) {
      index = packAdapter.getCount() - 1;
     }

     // Price is formatted with Locale.ENGLISH as "$%.2f", so 4.5 shows as "$4.50" on every device
     // locale.
     String priceDisplay =
       Strings.Gift.PRICE.value() + ":"
         + String.format(Locale.ENGLISH, "$%.2f", Double.valueOf(draftPack.getProduct().getPrice()));

     costText.setText(priceDisplay);
     quantitySpinner.setSelection(index);

    } else {

     setupProductPacks();
    }



    String senderName = draft.ihda.getMuhdiName();
    senderName = StringUtils.isNullOrEmpty(senderName) ? "" : senderName;
    senderNameInput.setText(senderName);

    // targets gets a fresh copy, while the adapter is pointed at draft.entries itself.
    targets = new ArrayList<>(activity.draft.entries);

    if (targetsAdapter != null) {

     targetsAdapter.userIhdas = activity.draft.entries;
     targetsAdapter.notifyDataSetChanged();

    }

    // Re-runs validation for every entry; the results arrive through onEntryChanged.
    activity.draft.validateAll();
    contactType = ContactType.EMAIL_ADDRESS;
    contactTypeGroup.check(findContactTypeView(contactType).getId());

    updateTargetsVisibility();
    updateCampaignHint();
  }

  /**
   * Once the base view is ready, the footer background fades over 100 ms to the send-page color.
   */
  @Override
  public final boolean isViewReady() {
    if (!super.isViewReady()) {
     return false;
    }

    View footerView = getActivity().findViewById(R.id.relative_layout_send_ihda_footer);
    ViewUtils.crossFadeBackground(footerView,
      footerView.getBackground(),
      new ColorDrawable(
        BayanApplication.getColorById(R.color.send_ihda_fragments_background)),
      100);

    return true;
  }

  /**
   * Receives draft changes, which may come from any thread, and applies them to the views on the
   * UI thread.
   */
  private final class IhdaChangeListener implements IhdaManager.IhdaListener {
    private IhdaChangeListener() {
    }

    @Override
    public final void onPriceChanged(final double price) {
     activity.runOnUiThread(new Runnable() {

       @Override
       public final void run() {
        // The price text is visible only for a paid Ihda type, but it is updated in both cases.
        if (activity.ihdaType.isFree()) {
         costText.setVisibility(View.GONE);
        } else {
         costText.setVisibility(View.VISIBLE);
        }
        String msg =
          Strings.Gift.PRICE.value() + ":"
            + String.format(Locale.ENGLISH, "$%.2f", Double.valueOf(price));
        costText.setText(msg);
       }
      });
    }

    @Override
    public final void onEntryChanged(IhdaEntry entry) {
     // Copies the new state onto every local target equal to the changed entry, because targets
     // holds separate objects from the draft's list.
     for (IhdaEntry target : targets) {
      if (target.equals(entry)) {
       target.state = entry.state;
      }
     }

     activity.runOnUiThread(new Runnable() {

       @Override
       public final void run() {
        targetsAdapter.notifyDataSetChanged();
       }
      });
    }
  }

  /**
   * The input modes offered by the segmented selector, in the order of their buttons.
   */
  public static enum ContactType {
    EMAIL_ADDRESS,
    PHONE_NUMBER;
  }
}
