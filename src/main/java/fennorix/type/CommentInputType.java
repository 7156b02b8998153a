/*
 * Holds the optional fields of a comment input object and writes them through Apollo's input-field
 * writer when GraphQL operation variables are serialized. Each field is an Input that records a
 * value and whether it was set, so a field can be left out, sent as an explicit null, or sent with
 * a value. Callers get a Builder from builder(), call its plain or Input-taking setters, then call
 * build(). The instance's marshaller() later writes only the defined fields, in declaration order.
 */
package fennorix.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("javadoc")
public final class CommentInputType {

  /**
   * Every field is an Input wrapper rather than a raw value, so "not provided" (defined false)
   * stays distinct from "provided as null"; the marshaller relies on that flag, while the getters
   * expose only the value.
   */
  private final Input<String> id;

  private final Input<Long> commentable_id;

  private final Input<String> commentable_type;

  private final Input<String> body;

  private final Input<Long> parent_id;

  private final Input<Long> user_id;

  private final Input<String> created_at;

  private final Input<String> updated_at;

  /**
   * Package-private, so code outside the package creates instances only through Builder.build().
   * The Builder always passes non-null Input objects, because its fields start as Input.absent()
   * and each setter assigns either an Input.fromNullable result or a null-checked argument. The
   * getters and the marshaller dereference these fields with no null check of their own.
   */
  CommentInputType(Input<String> id, Input<Long> commentable_id,
      Input<String> commentable_type, Input<String> body, Input<Long> parent_id,
      Input<Long> user_id, Input<String> created_at, Input<String> updated_at) {
    this.id = id;
    this.commentable_id = commentable_id;
    this.commentable_type = commentable_type;
    this.body = body;
    this.parent_id = parent_id;
    this.user_id = user_id;
    this.created_at = created_at;
    this.updated_at = updated_at;
  }

  /**
   * Returns null both when the field was never set and when it was set to an explicit null; only
   * the marshaller's output tells the two apart.
   */
  @Nullable
  public String id() {
    return this.id.value;
  }

  @Nullable
  public Long commentable_id() {
    return this.commentable_id.value;
  }

  @Nullable
  public String commentable_type() {
    return this.commentable_type.value;
  }

  @Nullable
  public String body() {
    return this.body.value;
  }

  @Nullable
  public Long parent_id() {
    return this.parent_id.value;
  }

  @Nullable
  public Long user_id() {
    return this.user_id.value;
  }

  @Nullable
  public String created_at() {
    return this.created_at.value;
  }

  @Nullable
  public String updated_at() {
    return this.updated_at.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new marshaller that reads this instance's fields when marshal runs. Each field is
   * written only if its Input is defined, so an absent field is omitted from the output, while a
   * field set to null is written as null.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      @SuppressWarnings({"CheckReturnValue", "NullableProblems"})
      public void marshal(InputFieldWriter writer) throws IOException {
        // id is written with writeCustom and the ID custom scalar type rather than writeString, so
        // it goes out as the schema's ID scalar; the ternary yields the value, or null when there
        // is none.
        if (CommentInputType.this.id.defined) {
          writer.writeCustom("id", CustomType.ID, CommentInputType.this.id.value != null ? CommentInputType.this.id.value : null);
        }
        // The three Long fields go through writeLong; a defined null value is passed to the writer
        // as null.
        if (CommentInputType.this.commentable_id.defined) {
          writer.writeLong("commentable_id", CommentInputType.this.commentable_id.value);
        }
        if (CommentInputType.this.commentable_type.defined) {
          writer.writeString("commentable_type", CommentInputType.this.commentable_type.value);
        }
        if (CommentInputType.this.body.defined) {
          writer.writeString("body", CommentInputType.this.body.value);
        }
        if (CommentInputType.this.parent_id.defined) {
          writer.writeLong("parent_id", CommentInputType.this.parent_id.value);
        }
        if (CommentInputType.this.user_id.defined) {
          writer.writeLong("user_id", CommentInputType.this.user_id.value);
        }
        if (CommentInputType.this.created_at.defined) {
          writer.writeString("created_at", CommentInputType.this.created_at.value);
        }
        if (CommentInputType.this.updated_at.defined) {
          writer.writeString("updated_at", CommentInputType.this.updated_at.value);
        }
      }
    };
  }

  /**
   * Every field starts as Input.absent(), so a field whose setter is never called is left out of
   * the marshalled output.
   */
  public static final class Builder {
    private Input<String> id = Input.absent();

    private Input<Long> commentable_id = Input.absent();

    private Input<String> commentable_type = Input.absent();

    private Input<String> body = Input.absent();

    private Input<Long> parent_id = Input.absent();

    private Input<Long> user_id = Input.absent();

    private Input<String> created_at = Input.absent();

    private Input<String> updated_at = Input.absent();

    Builder() {
    }

    /**
     * Input.fromNullable marks the field as defined even when the argument is null. For example,
     * id(null) makes the marshaller write "id" as null, whereas never calling id(...) omits "id"
     * entirely.
     */
    public Builder id(@Nullable String id) {
      this.id = Input.fromNullable(id);
      return this;
    }

    public Builder commentable_id(@Nullable Long commentable_id) {
      this.commentable_id = Input.fromNullable(commentable_id);
      return this;
    }

    public Builder commentable_type(@Nullable String commentable_type) {
      this.commentable_type = Input.fromNullable(commentable_type);
      return this;
    }

    public Builder body(@Nullable String body) {
      this.body = Input.fromNullable(body);
      return this;
    }

    public Builder parent_id(@Nullable Long parent_id) {
      this.parent_id = Input.fromNullable(parent_id);
      return this;
    }

    public Builder user_id(@Nullable Long user_id) {
      this.user_id = Input.fromNullable(user_id);
      return this;
    }

    public Builder created_at(@Nullable String created_at) {
      this.created_at = Input.fromNullable(created_at);
      return this;
    }

    public Builder updated_at(@Nullable String updated_at) {
      this.updated_at = Input.fromNullable(updated_at);
      return this;
    }

    /**
     * The Input-taking setters accept a prepared Input, such as Input.absent() to undo an earlier
     * plain setter. A null argument throws a NullPointerException with the message shown, so no
     * builder field is ever null.
     */
    public Builder idInput(@Nonnull Input<String> id) {
      this.id = Utils.checkNotNull(id, "id == null");
      return this;
    }

    public Builder commentable_idInput(@Nonnull Input<Long> commentable_id) {
      this.commentable_id = Utils.checkNotNull(commentable_id, "commentable_id == null");
      return this;
    }

    public Builder commentable_typeInput(@Nonnull Input<String> commentable_type) {
      this.commentable_type = Utils.checkNotNull(commentable_type, "commentable_type == null");
      return this;
    }

    public Builder bodyInput(@Nonnull Input<String> body) {
      this.body = Utils.checkNotNull(body, "body == null");
      return this;
    }

    public Builder parent_idInput(@Nonnull Input<Long> parent_id) {
      this.parent_id = Utils.checkNotNull(parent_id, "parent_id == null");
      return this;
    }

    public Builder user_idInput(@Nonnull Input<Long> user_id) {
      this.user_id = Utils.checkNotNull(user_id, "user_id == null");
      return this;
    }

    public Builder created_atInput(@Nonnull Input<String> created_at) {
      this.created_at = Utils.checkNotNull(created_at, "created_at == null");
      return this;
    }

    public Builder updated_atInput(@Nonnull Input<String> updated_at) {
      this.updated_at = Utils.checkNotNull(updated_at, "updated_at == null");
      return this;
    }

    /**
     * Passes the builder's current Input references. The setters reassign builder fields and never
     * modify a built object, so later setter calls leave earlier instances unchanged, and the
     * builder can be reused.
     */
    public CommentInputType build() {
      return new CommentInputType(id, commentable_id, commentable_type, body, parent_id, user_id, created_at, updated_at);
    }
  }
}
