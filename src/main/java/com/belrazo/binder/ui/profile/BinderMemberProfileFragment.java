package com.belrazo.binder.ui.profile;

/**
 * The profile of a binder's member (argument "vo": the member's object id and item id), as the
 * conversation and its settings open it.
 */
public class BinderMemberProfileFragment extends MemberProfileFragment {
}
