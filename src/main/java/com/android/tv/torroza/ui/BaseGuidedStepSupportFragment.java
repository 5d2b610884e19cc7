package com.android.tv.torroza.ui;

import android.text.InputType;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GuidedStepSupportFragment를 구현한 Fragment에서 공통으로 적용할 Method 정의
 *
 */
public class BaseGuidedStepSupportFragment extends GuidedStepSupportFragment {

    /**
     * These are the defaultOptMode values. NORMAL follows useDefaultSettings, FORCE_USE always
     * marks defaultValue as selected, and FORCE_NOT selects nothing.
     */
    protected final int GUIDEACT_DEF_MODE_NORMAL = 0;
    protected final int GUIDEACT_DEF_MODE_FORCE_USE = 1;
    protected final int GUIDEACT_DEF_MODE_FORCE_NOT = 2;
    /**
     * Because this is always true, NORMAL behaves the same as FORCE_USE.
     */
    protected final boolean useDefaultSettings = true;

    /**
     * 일반 Guided Action 추가
     *
     * @param actions GuidedAction 리스트
     * @param actionId Action ID
     * @param title Action 제목
     * @param hasNext 서브메뉴로 진입할 수 있는 다음(>) 마크 표시 옵션
     * @param isFocusable 클릭 이벤트 활성화
     * @param addToList true일 때만 리스트에 추가(false면 Action 객체만 생성)
     */
    protected void addGuidedAction(List<GuidedAction> actions, int actionId, String title, boolean hasNext, boolean isFocusable, boolean addToList) {
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(actionId)
                .title(title)
                .hasNext(hasNext)
                .editable(false)
                .build();
        // Here isFocusable only sets enabled. The select variant also sets focusable.
        action.setEnabled(isFocusable);

        if (addToList == true) {
            actions.add(action);
        }
    }

    /**
     * Guided Action Select(그룹 체크박스) 추가
     *
     * @param actions GuidedAction 리스트
     * @param actionId Action ID
     * @param title Action 제목
     * @param subActionId Sub Action의 ID
     * @param optValues 서브 액션 옵션 값(제목, 데이터)
     * @param useEditSubAction 서브 액션에서 사용자 입력 사용 여부
     * @param editSubActionId 서브 액션에서 사용자 입력 사용시 Action ID
     * @param editSubActionHint 서브 액션에서 사용자 입력 사용시 입력 창 힌트 텍스트
     * @param defaultOptMode 디폴트 옵션 선택 방식(사용자 설정, 강제 사용, 강제 사용안함)
     * @param defaultValue 디폴트 옵션 값(제목)
     * @param isFocusable 포커스 가능 및 클릭 이벤트 활성화
     */
    protected void addGuidedActionSelect(List<GuidedAction> actions, int actionId, String title,
                                         int subActionId, Map<String, ?> optValues,
                                         boolean useEditSubAction, int editSubActionId, String editSubActionHint,
                                         int defaultOptMode, String defaultValue, boolean isFocusable) {
        // All option sub-actions share this positive check set id, so they form one radio group.
        // Checking one unchecks the others.
        int selSubIndex = 1;
        boolean isSel = false;
        boolean isChecked = false;
        String subDescription = "";
        String subEditText = "";

        List<GuidedAction> subActions = new ArrayList<>();

        if (defaultOptMode == GUIDEACT_DEF_MODE_FORCE_USE) { // forced selection
            // set sub-action as checked. use it as default
            isChecked = true;
        } else if (defaultOptMode == GUIDEACT_DEF_MODE_FORCE_NOT) { // forced not-selection
            // not set any effect for sub-action
        } else { // use default guidedstep settings
            // set sub-action as checked. use it as default
            if (useDefaultSettings == true) {
                isChecked = true;
            } else {
                // not set any effect for sub-action
            }
        }

        // isSel records that a default is applied. The parent's description shows defaultValue
        // even if it is not a key of optValues.
        if (isChecked == true) {
            isSel = true;
            subDescription = defaultValue;
        }

        // The numeric-input sub-action is added before the options, so it is listed first.
        if (useEditSubAction == true) {
            GuidedAction subAction = new GuidedAction.Builder(getActivity())
                    .id(editSubActionId)
                    .title("")
                    .editTitle("")
                    .description(editSubActionHint)
                    .editDescription("")
                    .editInputType(InputType.TYPE_CLASS_NUMBER)
                    .editable(true)
                    .build();
            subActions.add(subAction);
        }

        // Only the first value decides between String and Integer handling. With any other type,
        // no option sub-actions are added.
        if ((optValues != null) && (optValues.isEmpty() == false)) {
            Object objData = optValues.values().iterator().next();

            if (objData instanceof String) {
                if (isSel == true) {
                    // If defaultValue is not a key, get returns null and the edit title becomes
                    // null. In the Integer branch below, String.valueOf turns it into the text
                    // "null".
                    subEditText = (String) optValues.get(defaultValue);
                } else {
                    // no default selected item
                }
                // Sub-actions follow the map's iteration order, so a LinkedHashMap keeps the order
                // of insertion. Only the entry whose key equals defaultValue is checked.
                for (Map.Entry<String, ?> entry : optValues.entrySet()) {
                    // set current default selection(edit text) and checked state for sub-actions
                    isChecked = false; // reset
                    if (isSel == true && entry.getKey().equals(defaultValue)) {
                        isChecked = true;
                    }

                    // add a subaction for each of categories
                    GuidedAction subAction = new GuidedAction.Builder(getActivity())
                            .title(entry.getKey())
                            .id(subActionId)
                            .checkSetId(selSubIndex)
                            .checked(isChecked) // select the default
                            .build();
                    subActions.add(subAction);
                }
            } else if (objData instanceof Integer) {
                if (isSel == true) {
                    subEditText = String.valueOf(optValues.get(defaultValue));
                } else {
                    // no default selected item
                }
                for (Map.Entry<String, ?> entry : optValues.entrySet()) {
                    // set current default selection(edit text) and checked state for sub-actions
                    isChecked = false; // reset
                    if (isSel == true && entry.getKey().equals(defaultValue)) {
                        isChecked = true;
                    }

                    // add a subaction for each of categories
                    GuidedAction subAction = new GuidedAction.Builder(getActivity())
                            .title(entry.getKey())
                            .id(subActionId)
                            .checkSetId(selSubIndex)
                            .checked(isChecked) // select the default
                            .build();
                    subActions.add(subAction);
                }
            } else {
                // not supported object type
            }
        } else {
            // no sub-action options
        }

        // The parent carries the current choice as description and edit title. checked reflects
        // whether a default was applied.
        final GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(actionId)
                .title(title)
                .description(subDescription)
                .editTitle(subEditText)
                .subActions(subActions)
                .checked(isSel)
                .build();
        // Both enabled and focusable follow isFocusable, so a disabled row cannot be focused
        // either.
        action.setEnabled(isFocusable);
        action.setFocusable(isFocusable);
        actions.add(action);
    }

    /**
     * Guided Action Select(그룹 체크박스) 추가 - 메인메뉴의 서브액션에 번호(edittext) 없이 리스트만 있을 때
     *
     * @param actions GuidedAction 리스트
     * @param actionId Action ID
     * @param title Action 제목
     * @param subActionId Sub Action의 ID
     * @param optValues 서브 액션 옵션 값(제목, 데이터)
     * @param defaultOptMode 디폴트 옵션 선택 방식(사용자 설정, 강제 사용, 강제 사용안함)
     * @param defaultValue 디폴트 옵션 값(제목)
     * @param isFocusable 포커스 가능 및 클릭 이벤트 활성화
     */
    protected void addGuidedActionSelect(List<GuidedAction> actions, int actionId, String title,
                                         int subActionId, Map<String, ?> optValues,
                                         int defaultOptMode, String defaultValue, boolean isFocusable) {
        // no edit subaction
        addGuidedActionSelect(actions, actionId, title, subActionId, optValues,
                false, 0, null, defaultOptMode, defaultValue, isFocusable);

    }

    /**
     * Guided Action Select(그룹 체크박스) 추가 - 디폴트 옵션 값을 지정할 때.
     *
     * @param actions GuidedAction 리스트
     * @param actionId Action ID
     * @param title Action 제목
     * @param subActionId Sub Action의 ID
     * @param optValues 서브 액션 옵션 값(제목, 데이터)
     * @param defaultValue 디폴트 옵션 값(제목)
     * @param isFocusable 포커스 가능 및 클릭 이벤트 활성화
     */
    protected void addGuidedActionSelect(List<GuidedAction> actions, int actionId, String title,
                                         int subActionId, Map<String, ?> optValues,
                                         String defaultValue, boolean isFocusable) {
        // default selection: user setting, no edit subaction
        addGuidedActionSelect(actions, actionId, title, subActionId, optValues,
                GUIDEACT_DEF_MODE_NORMAL, defaultValue, isFocusable);
    }

    /**
     * Guided Action Select(그룹 체크박스) 추가
     *
     * @param actions GuidedAction 리스트
     * @param actionId Action ID
     * @param title Action 제목
     * @param subActionId Sub Action의 ID
     * @param optValues 서브 액션 옵션 값(제목, 데이터)
     * @param isFocusable 포커스 가능 및 클릭 이벤트 활성화
     */
    protected void addGuidedActionSelect(List<GuidedAction> actions, int actionId, String title,
                                         int subActionId, Map<String, ?> optValues,
                                         boolean isFocusable) {
        // default selection: forced not-selection, no edit subaction
        addGuidedActionSelect(actions, actionId, title, subActionId, optValues,
                GUIDEACT_DEF_MODE_FORCE_NOT, "", isFocusable);
    }

    /**
     * Guided Action Check 추가
     *
     * @param actions GuidedAction 리스트
     * @param actionId Action ID
     * @param title Action 제목
     * @param isChecked 체크여부
     */
    protected void addGuidedActionCheck(List<GuidedAction> actions, int actionId, String title, boolean isChecked) {
        // CHECKBOX_CHECK_SET_ID makes an independent checkbox, not part of a radio group.
        final GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(actionId)
                .title(title)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build();
        action.setChecked(isChecked);
        actions.add(action);
    }

    /**
     * 기존 Guided Action Select의 옵션 값 리스트를 변경
     *
     * @param actions GuidedAction 리스트
     * @param anchorId 기준 Action ID
     * @param subActionId Sub Action의 ID
     * @param optValues 서브 액션 옵션 값(제목, 데이터)
     * @param defaultOptMode 디폴트 옵션 선택 방식(사용자 설정, 강제 사용, 강제 사용안함)
     * @param defaultValue 디폴트 옵션 값(제목)
     */
    protected void replaceGuidedActionSubActions(List<GuidedAction> actions, int anchorId, int subActionId,
                                                 Map<String, ?> optValues, int defaultOptMode, String defaultValue) {
        // This builds the new option list the same way as addGuidedActionSelect, then swaps it
        // into an existing action.
        int selSubIndex = 1;
        boolean isSel = false;
        boolean isChecked = false;
        String subDescription = "";
        String subEditText = "";

        List<GuidedAction> subActions = new ArrayList<>();

        if (defaultOptMode == GUIDEACT_DEF_MODE_FORCE_USE) { // forced selection
            // set sub-action as checked. use it as default
            isChecked = true;
        } else if (defaultOptMode == GUIDEACT_DEF_MODE_FORCE_NOT) { // forced not-selection
            // not set any effect for sub-action
        } else { // use default guidedstep settings
            // set sub-action as checked. use it as default
            if (useDefaultSettings == true) {
                isChecked = true;
            } else {
                // not set any effect for sub-action
            }
        }

        if (isChecked == true) {
            isSel = true;
            subDescription = defaultValue;
        }

        // Unlike addGuidedActionSelect there is no null check here, so optValues must not be null.
        if (optValues.isEmpty() == true) {
            // no sub-action options
        }
        else {
            Object objData = optValues.values().iterator().next();

            if (objData instanceof String) {
                if (isSel == true) {
                    subEditText = (String) optValues.get(defaultValue);
                } else {
                    // no default selected item
                }
                for (Map.Entry<String, ?> entry : optValues.entrySet()) {
                    // set current default selection(edit text) and checked state for sub-actions
                    isChecked = false; // reset
                    if (isSel == true && entry.getKey().equals(defaultValue)) {
                        isChecked = true;
                    }

                    // add a subaction for each of categories
                    GuidedAction subAction = new GuidedAction.Builder(getActivity())
                            .title(entry.getKey())
                            .id(subActionId)
                            .checkSetId(selSubIndex)
                            .checked(isChecked) // select the default
                            .build();
                    subActions.add(subAction);
                }
            } else if (objData instanceof Integer) {
                if (isSel == true) {
                    subEditText = String.valueOf(optValues.get(defaultValue));
                } else {
                    // no default selected item
                }
                for (Map.Entry<String, ?> entry : optValues.entrySet()) {
                    // set current default selection(edit text) and checked state for sub-actions
                    isChecked = false; // reset
                    if (isSel == true && entry.getKey().equals(defaultValue)) {
                        isChecked = true;
                    }

                    // add a subaction for each of categories
                    GuidedAction subAction = new GuidedAction.Builder(getActivity())
                            .title(entry.getKey())
                            .id(subActionId)
                            .checkSetId(selSubIndex)
                            .checked(isChecked) // select the default
                            .build();
                    subActions.add(subAction);
                }
            } else {
                // not supported object type
            }
        }

        // Only the first action with anchorId is changed. Its sub-action list is edited in place,
        // so the anchor must already have one, as addGuidedActionSelect always provides. If no
        // action matches, nothing is changed.
        for (GuidedAction actionTar : actions) {
            if (actionTar.getId() == anchorId) {
                // first, clear existing sub actions
                actionTar.getSubActions().clear();

                // second, add sub actions with newly created items
                actionTar.getSubActions().addAll(subActions);

                // third, update default selection for this main action
                actionTar.setDescription(subDescription);
                // Only description and edit title are refreshed. The parent's checked state stays
                // as it was.
                actionTar.setEditTitle(subEditText);

                // last, break this for loop
                break;
            }
        }

        // The position is looked up in the same list, so it is the index of the action updated
        // above.
        int position = findActionPositionById(actions, anchorId);
        notifyActionChanged(position);
    }

    /**
     * Action ID 검색(0부터 시작하는 순번)
     *
     * @param actions GuidedAction 리스트
     * @param id 검색할 ID
     */
    private int findActionPositionById(List<GuidedAction> actions, int id) {
        // This returns the zero-based index of the first match, or -1 when no action has the id.
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
