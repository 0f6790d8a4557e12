package chatcore;

/**
 * Stand-in for the chat server (which can't be had): what its REST API (the server stand-in's
 * ChatRest and ChatFavorites) reads and sets in the store besides the binder list
 * (ChatServer.bindersOf): whether a binder is a one-to-one conversation (the list's filter
 * "binder" leaves those out, "all" keeps them), and a user's favourite binders
 * (POST /me/favorites).
 */
public final class RestBinders {

    private RestBinders() {
    }

    /** Whether the binder is a one-to-one conversation. */
    public static boolean isConversation(String boardId) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            Item board = s.boards.get(boardId);
            return board != null && Boolean.TRUE.equals(board.props.get("isconversation"));
        }
    }

    /** Marks the user's binder a favourite or not; false when the user is not in that binder. */
    public static boolean setFavorite(String userId, String boardId, boolean favorite) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            Item ub = s.userBoardOf(userId, boardId);
            if (ub == null) {
                return false;
            }
            ub.put("is_favorite", favorite);
            s.push(userId, "", "user_boards", ub.id, "UPDATE");
            return true;
        }
    }
}
